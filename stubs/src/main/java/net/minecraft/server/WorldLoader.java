// Stand-in for Minecraft's world data loading: built-in registries, then dimension types and dimensions from mods and data packs.
package net.minecraft.server;

import com.google.gson.*;
import com.mojang.serialization.*;

import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.stream.Stream;

import net.minecraft.core.*;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.*;
import net.minecraft.world.level.biome.*;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.dimension.*;
import net.minecraft.world.level.levelgen.*;
import net.minecraft.world.level.levelgen.structure.*;

final class WorldLoader {
	private static final RegistrationInfo BUILT_IN = new RegistrationInfo(Optional.empty(), Lifecycle.stable());
	// name, has_fixed_time, has_skylight, has_ceiling, has_ender_dragon_fight, coordinate_scale, min_y, height, logical_height, infiniburn, ambient_light,
	// cardinal_light, attributes (sky and fog colours, sky light level), timelines
	private static final String[][] VANILLA_TYPES = {
		{"overworld", "false", "true", "false", "false", "1.0", "-64", "384", "384", "overworld", "0.0", "default",
			"{\"sky_color\":7907327,\"fog_color\":12638463,\"sky_light_level\":15}", "[\"day\"]"},
		{"the_nether", "true", "false", "true", "false", "8.0", "0", "256", "128", "nether", "0.1", "nether", "{\"sky_color\":0,\"fog_color\":3344392}", "[]"},
		{"the_end", "true", "false", "false", "true", "1.0", "0", "256", "256", "end", "0.0", "default", "{\"sky_color\":1577752,\"fog_color\":10518688}", "[]"},
	};

	private interface Entry {
		void accept(Identifier id, JsonElement json, Path file);
	}

	static RegistryAccess load(Path worldFolder) {
		WorldgenBootstrap.bootstrap();
		List<Path> roots = packRoots(worldFolder);
		List<ResourceKey<Biome>> biomeKeys = List.of(Biomes.PLAINS, Biomes.NETHER_WASTES, Biomes.THE_END);
		List<ResourceKey<NoiseGeneratorSettings>> noiseKeys = List.of(NoiseGeneratorSettings.OVERWORLD, NoiseGeneratorSettings.NETHER, NoiseGeneratorSettings.END);
		MappedRegistry<Biome> biomes = new MappedRegistry<>(Registries.BIOME);
		MappedRegistry<NoiseGeneratorSettings> settings = new MappedRegistry<>(Registries.NOISE_SETTINGS);
		Map<Identifier, DimensionType> typeValues = new LinkedHashMap<>();
		for (int i = 0; i < 3; i++) {
			biomes.register(biomeKeys.get(i), Biomes.bootstrap(biomeKeys.get(i)), BUILT_IN);
			settings.register(noiseKeys.get(i), NoiseGeneratorSettings.bootstrap(noiseKeys.get(i)), BUILT_IN);
			String[] t = VANILLA_TYPES[i];
			String json = "{\"has_fixed_time\":" + t[1] + ",\"has_skylight\":" + t[2] + ",\"has_ceiling\":" + t[3] + ",\"has_ender_dragon_fight\":" + t[4]
				+ ",\"coordinate_scale\":" + t[5] + ",\"min_y\":" + t[6] + ",\"height\":" + t[7] + ",\"logical_height\":" + t[8]
				+ ",\"infiniburn\":\"#minecraft:infiniburn_" + t[9] + "\",\"ambient_light\":" + t[10]
				+ ",\"cardinal_light\":\"" + t[11] + "\",\"attributes\":" + t[12] + ",\"timelines\":" + t[13] + "}";
			typeValues.put(Identifier.withDefaultNamespace(t[0]), decode(DimensionType.DIRECT_CODEC, JsonParser.parseString(json), "built-in dimension type " + t[0]));
		}
		read(roots, "dimension_type", (id, json, file) -> typeValues.put(id, decode(DimensionType.DIRECT_CODEC, json, "dimension type " + id + " in " + file)));
		MappedRegistry<DimensionType> types = registry(Registries.DIMENSION_TYPE, typeValues);
		Map<Identifier, LevelStem> stemValues = new LinkedHashMap<>();
		for (int i = 0; i < 3; i++) {
			Identifier id = Identifier.withDefaultNamespace(VANILLA_TYPES[i][0]);
			// Each vanilla dimension gets a fixed single-biome source, unlike Minecraft, where the
			// overworld and nether use multi-noise sources and the end its own source.
			stemValues.put(id, new LevelStem(types.getOrThrow(ResourceKey.create(Registries.DIMENSION_TYPE, id)),
				new NoiseBasedChunkGenerator(new FixedBiomeSource(biomes.getOrThrow(biomeKeys.get(i))), settings.getOrThrow(noiseKeys.get(i)))));
		}
		WorldgenBootstrap.bindRegistries(RegistryAccess.of(List.of(types, biomes, settings)));
		read(roots, "dimension", (id, json, file) -> stemValues.put(id, decode(LevelStem.CODEC, json, "dimension " + id + " in " + file)));
		MappedRegistry<Structure> structures = new MappedRegistry<>(Registries.STRUCTURE);
		// Only dimension types and dimensions are read from packs, and the noise registry stays
		// empty; Minecraft loads biomes, noise settings, structures and the other worldgen
		// registries from data packs too.
		return RegistryAccess.of(List.of(types, registry(Registries.LEVEL_STEM, stemValues), settings, biomes, new MappedRegistry<>(Registries.NOISE),
			structureSets(biomes, structures), structures));
	}

	// The built-in structures, each in a set of its own with its spacing in chunks.
	private static MappedRegistry<StructureSet> structureSets(MappedRegistry<Biome> biomes, MappedRegistry<Structure> structures) {
		MappedRegistry<StructureSet> sets = new MappedRegistry<>(Registries.STRUCTURE_SET);
		HolderSet<Biome> overworld = HolderSet.direct(biomes.getOrThrow(Biomes.PLAINS)), nether = HolderSet.direct(biomes.getOrThrow(Biomes.NETHER_WASTES));
		// These fixed spacings differ from Minecraft, which spreads strongholds in concentric
		// rings and spaces villages 34 and fortresses 27 chunks apart.
		structureSet(sets, structures, "strongholds", "stronghold", new Structure(overworld, Structure.Kind.STRONGHOLD, Blocks.STONE_BRICKS.defaultBlockState()), 40);
		structureSet(sets, structures, "villages", "village_plains", new Structure(overworld, Structure.Kind.JIGSAW, Blocks.COBBLESTONE.defaultBlockState()), 8);
		structureSet(sets, structures, "nether_complexes", "fortress", new Structure(nether, Structure.Kind.FORTRESS, Blocks.NETHER_BRICKS.defaultBlockState()), 8);
		return sets;
	}

	private static void structureSet(MappedRegistry<StructureSet> sets, MappedRegistry<Structure> structures, String set, String name, Structure structure, int spacing) {
		Holder<Structure> holder = structures.register(ResourceKey.create(Registries.STRUCTURE, Identifier.withDefaultNamespace(name)), structure, BUILT_IN);
		sets.register(ResourceKey.create(Registries.STRUCTURE_SET, Identifier.withDefaultNamespace(set)), new StructureSet(List.of(holder), spacing), BUILT_IN);
	}

	private static <T> MappedRegistry<T> registry(ResourceKey<? extends Registry<T>> key, Map<Identifier, T> values) {
		MappedRegistry<T> registry = new MappedRegistry<>(key);
		values.forEach((id, value) -> registry.register(ResourceKey.create(key, id), value, BUILT_IN));
		return registry;
	}

	private static <T> T decode(Codec<T> codec, JsonElement json, String what) {
		DataResult<T> result = codec.parse(json);
		if (result.error().isPresent()) throw new IllegalStateException("Could not load " + what + ": " + result.error().get());
		return result.getOrThrow();
	}

	// Class path entries holding a fabric.mod.json (mods, a jar opened as a file system), then each folder in world/datapacks.
	private static List<Path> packRoots(Path worldFolder) {
		List<Path> roots = new ArrayList<>();
		try {
			for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
				Path path = Path.of(entry).toAbsolutePath().normalize();
				Path root = entry.isEmpty() ? null : Files.isDirectory(path) ? path
					: Files.isRegularFile(path) && entry.endsWith(".jar") ? FileSystems.newFileSystem(path).getPath("/") : null;
				if (root != null && Files.isRegularFile(root.resolve("fabric.mod.json")) && !roots.contains(root)) roots.add(root);
			}
			Path packs = worldFolder.resolve("datapacks");
			// Only folders are taken, with no pack.mcmeta check; Minecraft also loads zipped
			// packs, needs pack.mcmeta and skips packs disabled for the world.
			if (Files.isDirectory(packs)) {
				try (Stream<Path> folders = Files.list(packs)) {
					folders.filter(Files::isDirectory).sorted().forEach(roots::add);
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException("Could not list the data packs", e);
		}
		return roots;
	}

	private static void read(List<Path> roots, String kind, Entry entry) {
		for (Path root : roots) {
			Path data = root.resolve("data");
			if (!Files.isDirectory(data)) continue;
			try (Stream<Path> namespaces = Files.list(data)) {
				for (Path namespace : namespaces.sorted().toList()) {
					Path folder = namespace.resolve(kind);
					if (!Files.isDirectory(folder)) continue;
					try (Stream<Path> files = Files.walk(folder)) {
						for (Path file : files.filter(f -> f.toString().endsWith(".json")).sorted().toList()) {
							String path = folder.relativize(file).toString().replace(file.getFileSystem().getSeparator(), "/");
							entry.accept(Identifier.fromNamespaceAndPath(namespace.getFileName().toString().replace("/", ""), path.substring(0, path.length() - 5)),
								parse(file), file);
						}
					}
				}
			} catch (IOException e) {
				throw new IllegalStateException("Could not read " + kind + " files under " + data, e);
			}
		}
	}

	private static JsonElement parse(Path file) throws IOException {
		try (Reader reader = Files.newBufferedReader(file)) {
			return JsonParser.parseReader(reader);
		} catch (RuntimeException e) {
			throw new IllegalStateException("Could not parse " + file + ": " + e.getMessage(), e);
		}
	}
}
