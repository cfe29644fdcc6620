// Stand-in for Minecraft's built-in world-gen registrations: the noise and fixed codecs, the environment attributes, and the registries codecs look ids up in.
package net.minecraft.world.level.levelgen;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.attribute.EnvironmentAttribute;
import net.minecraft.world.level.biome.FixedBiomeSource;
import net.minecraft.world.level.dimension.LevelStem;

public final class WorldgenBootstrap {
    private WorldgenBootstrap() {
    }

    public static synchronized void bootstrap() {
        EnvironmentAttribute.bootstrap();
        if (BuiltInRegistries.CHUNK_GENERATOR.getValue(Identifier.withDefaultNamespace("noise")) == null)
            Registry.register(BuiltInRegistries.CHUNK_GENERATOR, Identifier.withDefaultNamespace("noise"), NoiseBasedChunkGenerator.CODEC);
        if (BuiltInRegistries.BIOME_SOURCE.getValue(Identifier.withDefaultNamespace("fixed")) == null)
            Registry.register(BuiltInRegistries.BIOME_SOURCE, Identifier.withDefaultNamespace("fixed"), FixedBiomeSource.CODEC);
    }

    public static void bindRegistries(RegistryAccess registries) {
        LevelStem.typeLookup = registries.lookupOrThrow(Registries.DIMENSION_TYPE);
        FixedBiomeSource.biomeLookup = registries.lookupOrThrow(Registries.BIOME);
        NoiseBasedChunkGenerator.settingsLookup = registries.lookupOrThrow(Registries.NOISE_SETTINGS);
    }
}
