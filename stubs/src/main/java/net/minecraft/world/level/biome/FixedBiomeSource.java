// Stand-in for Minecraft's FixedBiomeSource: one biome everywhere.
package net.minecraft.world.level.biome;

import java.util.stream.Stream;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

import org.jspecify.annotations.Nullable;

public class FixedBiomeSource extends BiomeSource {
    public static @Nullable Registry<Biome> biomeLookup;
    public static final MapCodec<FixedBiomeSource> CODEC = Identifier.CODEC.fieldOf("biome")
            .xmap(id -> new FixedBiomeSource(lookup(id)), FixedBiomeSource::id);

    private final Holder<Biome> biome;

    public FixedBiomeSource(Holder<Biome> biome) {
        this.biome = biome;
    }

    private Identifier id() {
        if (biome instanceof Holder.Reference<Biome> reference) return reference.key().identifier();
        throw new IllegalStateException("An inline biome has no id to encode");
    }

    private static Holder<Biome> lookup(Identifier id) {
        ResourceKey<Biome> key = ResourceKey.create(Registries.BIOME, id);
        if (biomeLookup == null) throw new IllegalStateException("No biome registry to look up " + id + " in");
        return biomeLookup.getOrThrow(key);
    }

    @Override
    protected MapCodec<? extends BiomeSource> codec() {
        return CODEC;
    }

    @Override
    protected Stream<Holder<Biome>> collectPossibleBiomes() {
        return Stream.of(biome);
    }

    @Override
    public BiomeResolver createResolver(Climate.Sampler sampler) {
        return (x, y, z) -> biome;
    }
}
