// Stand-in for Minecraft's BiomeSource: where a generator's biomes come from; its codec dispatches on "type".
package net.minecraft.world.level.biome;
import java.util.*;
import java.util.stream.*;
import com.mojang.serialization.*;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
public abstract class BiomeSource {
	public static final Codec<BiomeSource> CODEC = BuiltInRegistries.BIOME_SOURCE.byNameCodec()
			.<BiomeSource>dispatch("type", BiomeSource::codec, codec -> codec);
	private volatile Set<Holder<Biome>> possibleBiomes;
	protected BiomeSource() {}
	protected abstract MapCodec<? extends BiomeSource> codec();
	protected abstract Stream<Holder<Biome>> collectPossibleBiomes();
	public abstract BiomeResolver createResolver(Climate.Sampler sampler);
	public Set<Holder<Biome>> possibleBiomes() {
		// The cached set here is a mutable LinkedHashSet, while Minecraft's is immutable.
		if (possibleBiomes == null) possibleBiomes = collectPossibleBiomes().collect(Collectors.toCollection(LinkedHashSet::new));
		return possibleBiomes;
	}
}
