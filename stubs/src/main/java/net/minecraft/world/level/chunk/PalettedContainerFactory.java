// Stand-in for Minecraft's PalettedContainerFactory: what fresh chunk sections are filled with (air, the default biome).
package net.minecraft.world.level.chunk;
import net.minecraft.core.*;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.biome.*;
import org.jspecify.annotations.Nullable;
public record PalettedContainerFactory(@Nullable Holder<Biome> defaultBiome) {
	public static PalettedContainerFactory create(RegistryAccess registries) {
		return new PalettedContainerFactory(registries.lookup(Registries.BIOME).flatMap(biomes -> biomes.get(Biomes.PLAINS)).orElse(null));
	}
}
