// Stand-in for Minecraft's BuiltInRegistries: the static registries filled by the game's own classes.
package net.minecraft.core.registries;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.world.attribute.EnvironmentAttribute;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.chunk.ChunkGenerator;

/**
 * Only four of Minecraft's built-in registries exist here.
 */
public final class BuiltInRegistries {
	public static final Registry<Block> BLOCK = new MappedRegistry<>(Registries.BLOCK);
	public static final Registry<EnvironmentAttribute<?>> ENVIRONMENT_ATTRIBUTE = new MappedRegistry<>(Registries.ENVIRONMENT_ATTRIBUTE);
	public static final Registry<MapCodec<? extends ChunkGenerator>> CHUNK_GENERATOR = new MappedRegistry<>(Registries.CHUNK_GENERATOR);
	public static final Registry<MapCodec<? extends BiomeSource>> BIOME_SOURCE = new MappedRegistry<>(Registries.BIOME_SOURCE);

	private BuiltInRegistries() {}
}
