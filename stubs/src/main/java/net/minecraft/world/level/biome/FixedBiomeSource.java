// Stand-in for Minecraft's FixedBiomeSource: one biome everywhere.
package net.minecraft.world.level.biome;
import java.util.stream.Stream;
import com.mojang.serialization.MapCodec;
import net.minecraft.core.*;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.levelgen.WorldgenBootstrap;
import org.jspecify.annotations.Nullable;
public class FixedBiomeSource extends BiomeSource {
	public static @Nullable Registry<Biome> biomeLookup;
	/**
	 * Here ids are resolved through the static biomeLookup, while Minecraft's codec takes the
	 * biome from the registry carried by the decoding ops.
	 */
	public static final MapCodec<FixedBiomeSource> CODEC = Identifier.CODEC.fieldOf("biome").xmap(
			id -> new FixedBiomeSource(WorldgenBootstrap.lookup(biomeLookup, Registries.BIOME, id).getOrThrow()),
			source -> ((Holder.Reference<Biome>) source.biome).key().identifier());
	private final Holder<Biome> biome;
	public FixedBiomeSource(Holder<Biome> biome) { this.biome = biome; }
	@Override protected MapCodec<? extends BiomeSource> codec() { return CODEC; }
	@Override protected Stream<Holder<Biome>> collectPossibleBiomes() { return Stream.of(biome); }
	@Override public BiomeResolver createResolver(Climate.Sampler sampler) { return (x, y, z) -> biome; }
}
