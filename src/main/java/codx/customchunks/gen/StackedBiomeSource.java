package codx.customchunks.gen;

import codx.customchunks.Band;
import codx.customchunks.Stack;

import com.mojang.serialization.MapCodec;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeResolver;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.levelgen.densityfunction.SamplerContext;

/** The stacked biome source: answers an absolute y from the biome source of the band at (or nearest to) that y, sampled at the
 band's local height. The codec carries no state, so the stack is attached afterwards (see attach()). */
public final class StackedBiomeSource extends BiomeSource {
    /**
     * The codec stores nothing, so a decoded source throws on use until attach() is called.
     */
    public static final MapCodec<StackedBiomeSource> CODEC = MapCodec.unit(StackedBiomeSource::new);
    private Supplier<Stack> stack = () -> {
        throw new IllegalStateException("This stacked biome source belongs to no stacked generator");
    };

    void attach(Supplier<Stack> stack) {
        this.stack = stack;
    }

    @Override
    protected MapCodec<? extends BiomeSource> codec() {
        return CODEC;
    }

    @Override
    protected Stream<Holder<Biome>> collectPossibleBiomes() {
        return stack.get().bands().stream().flatMap(band -> band.generator().getBiomeSource().possibleBiomes().stream());
    }

    @Override
    public BiomeResolver createResolver(Climate.Sampler ignored) {
        Stack stack = this.stack.get();
        // The resolver cache lives for one createResolver call and is not synchronized.
        Map<Band, BiomeResolver> resolvers = new IdentityHashMap<>(); // one resolver per band, built on first use
        return (quartX, quartY, quartZ) -> {
            // The quart height is turned into blocks (times 4) to pick the band.
            Band band = nearest(stack, QuartPos.toBlock(quartY));
            BiomeResolver resolver = resolvers.computeIfAbsent(band, b -> b.generator().getBiomeSource()
                .createResolver(b.randomState().createClimateSampler(SamplerContext.builder().enableCaches().build())));
            // sampled at the band-local height
            return resolver.getNoiseBiome(quartX, quartY - QuartPos.fromBlock(band.shift()), quartZ);
        };
    }

    /** The band containing absoluteY, or otherwise the band closest to it. */
    static Band nearest(Stack stack, int absoluteY) {
        Band band = stack.bandAt(absoluteY);
        if (band != null) return band;
        List<Band> bands = stack.bands();
        // getFirst throws on an empty list, so the stack needs at least one band.
        Band closest = bands.getFirst();
        int distance = Integer.MAX_VALUE;
        for (Band candidate : bands) {
            // Distance in blocks to the band's nearest edge: for a band [0, 64), y 64 and y -1
            // both give 1. The strict < keeps the earlier band on ties.
            int d = absoluteY >= candidate.maxYExclusive() ? absoluteY - candidate.maxYExclusive() + 1 : candidate.minY() - absoluteY;
            if (d < distance) {
                distance = d;
                closest = candidate;
            }
        }
        return closest;
    }
}
