// Stand-in for Minecraft's built-in world-gen registrations: the noise and fixed codecs, the environment attributes, and the registries codecs look ids up in.
package net.minecraft.world.level.levelgen;
import com.mojang.serialization.DataResult;
import net.minecraft.core.*;
import net.minecraft.core.registries.*;
import net.minecraft.resources.*;
import net.minecraft.world.attribute.EnvironmentAttribute;
import net.minecraft.world.level.biome.FixedBiomeSource;
import net.minecraft.world.level.dimension.LevelStem;
import org.jspecify.annotations.Nullable;
public final class WorldgenBootstrap {
	private WorldgenBootstrap() {}
	public static synchronized void bootstrap() {
		EnvironmentAttribute.bootstrap();
		register(BuiltInRegistries.CHUNK_GENERATOR, "noise", NoiseBasedChunkGenerator.CODEC);
		register(BuiltInRegistries.BIOME_SOURCE, "fixed", FixedBiomeSource.CODEC);
	}
	public static <T> void register(Registry<T> registry, String name, T value) {
		Identifier id = Identifier.withDefaultNamespace(name);
		// A name that is already taken is skipped, so bootstrap can run more than once, whereas
		// Minecraft's registries reject a second value under one id.
		if (registry.getValue(id) == null) Registry.register(registry, id, value);
	}
	public static void bindRegistries(RegistryAccess registries) {
		LevelStem.typeLookup = registries.lookupOrThrow(Registries.DIMENSION_TYPE);
		FixedBiomeSource.biomeLookup = registries.lookupOrThrow(Registries.BIOME);
		NoiseBasedChunkGenerator.settingsLookup = registries.lookupOrThrow(Registries.NOISE_SETTINGS);
	}
	public static <T> DataResult<Holder<T>> lookup(@Nullable Registry<T> registry, ResourceKey<? extends Registry<T>> registryKey, Identifier id) {
		if (registry == null) return DataResult.error(() -> "no registry to look up " + id + " in");
		return registry.get(ResourceKey.create(registryKey, id)).<DataResult<Holder<T>>>map(DataResult::success)
				.orElseGet(() -> DataResult.error(() -> "unknown " + registryKey.identifier().getPath() + " " + id));
	}
}
