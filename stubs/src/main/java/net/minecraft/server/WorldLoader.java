// Stand-in for Minecraft's world data loading: built-in registries, then dimension types and dimensions from mods and data packs.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.Lifecycle;

import java.io.IOException;
import java.io.Reader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.RegistrationInfo;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.FixedBiomeSource;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.WorldgenBootstrap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.synth.NormalNoise;

final class WorldLoader {
    private static final RegistrationInfo BUILT_IN = new RegistrationInfo(Optional.empty(), Lifecycle.stable());
    private static final String[][] VANILLA_TYPES = {
        {"overworld", "false", "true", "false", "false", "1.0", "-64", "384", "384", "#minecraft:infiniburn_overworld", "0.0"},
        {"the_nether", "true", "false", "true", "false", "8.0", "0", "256", "128", "#minecraft:infiniburn_nether", "0.1"},
        {"the_end", "true", "false", "false", "true", "1.0", "0", "256", "256", "#minecraft:infiniburn_end", "0.0"},
    };

    private WorldLoader() {
    }

    static RegistryAccess load(Path worldFolder) {
        WorldgenBootstrap.bootstrap();
        List<Path> roots = packRoots(worldFolder);

        MappedRegistry<Biome> biomes = new MappedRegistry<>(Registries.BIOME);
        for (ResourceKey<Biome> key : List.of(Biomes.PLAINS, Biomes.NETHER_WASTES, Biomes.THE_END)) {
            biomes.register(key, Biomes.bootstrap(key), BUILT_IN);
        }
        MappedRegistry<NoiseGeneratorSettings> settings = new MappedRegistry<>(Registries.NOISE_SETTINGS);
        for (ResourceKey<NoiseGeneratorSettings> key : List.of(NoiseGeneratorSettings.OVERWORLD, NoiseGeneratorSettings.NETHER, NoiseGeneratorSettings.END)) {
            settings.register(key, NoiseGeneratorSettings.bootstrap(key), BUILT_IN);
        }
        MappedRegistry<NormalNoise> noises = new MappedRegistry<>(Registries.NOISE);
        MappedRegistry<StructureSet> structureSets = new MappedRegistry<>(Registries.STRUCTURE_SET);
        MappedRegistry<Structure> structures = new MappedRegistry<>(Registries.STRUCTURE);

        Map<Identifier, DimensionType> typeValues = new LinkedHashMap<>();
        for (String[] type : VANILLA_TYPES) {
            typeValues.put(Identifier.withDefaultNamespace(type[0]), decode(DimensionType.DIRECT_CODEC, JsonParser.parseString(vanillaType(type)), "built-in dimension type " + type[0]));
        }
        read(roots, "dimension_type", (id, json, file) -> typeValues.put(id, decode(DimensionType.DIRECT_CODEC, json, "dimension type " + id + " in " + file)));
        MappedRegistry<DimensionType> types = new MappedRegistry<>(Registries.DIMENSION_TYPE);
        typeValues.forEach((id, type) -> types.register(ResourceKey.create(Registries.DIMENSION_TYPE, id), type, BUILT_IN));

        Map<Identifier, LevelStem> stemValues = new LinkedHashMap<>();
        stemValues.put(Identifier.withDefaultNamespace("overworld"), vanillaStem(types, biomes, settings, "overworld", Biomes.PLAINS, NoiseGeneratorSettings.OVERWORLD));
        stemValues.put(Identifier.withDefaultNamespace("the_nether"), vanillaStem(types, biomes, settings, "the_nether", Biomes.NETHER_WASTES, NoiseGeneratorSettings.NETHER));
        stemValues.put(Identifier.withDefaultNamespace("the_end"), vanillaStem(types, biomes, settings, "the_end", Biomes.THE_END, NoiseGeneratorSettings.END));
        WorldgenBootstrap.bindRegistries(RegistryAccess.of(List.of(types, biomes, settings)));
        read(roots, "dimension", (id, json, file) -> stemValues.put(id, decode(LevelStem.CODEC, json, "dimension " + id + " in " + file)));
        MappedRegistry<LevelStem> stems = new MappedRegistry<>(Registries.LEVEL_STEM);
        stemValues.forEach((id, stem) -> stems.register(ResourceKey.create(Registries.LEVEL_STEM, id), stem, BUILT_IN));

        return RegistryAccess.of(List.of(types, stems, settings, biomes, noises, structureSets, structures));
    }

    private static String vanillaType(String[] t) {
        return "{\"has_fixed_time\":" + t[1] + ",\"has_skylight\":" + t[2] + ",\"has_ceiling\":" + t[3]
            + ",\"has_ender_dragon_fight\":" + t[4] + ",\"coordinate_scale\":" + t[5] + ",\"min_y\":" + t[6]
            + ",\"height\":" + t[7] + ",\"logical_height\":" + t[8] + ",\"infiniburn\":\"" + t[9]
            + "\",\"ambient_light\":" + t[10] + "}";
    }

    private static LevelStem vanillaStem(Registry<DimensionType> types, Registry<Biome> biomes, Registry<NoiseGeneratorSettings> settings,
            String type, ResourceKey<Biome> biome, ResourceKey<NoiseGeneratorSettings> noise) {
        return new LevelStem(types.getOrThrow(ResourceKey.create(Registries.DIMENSION_TYPE, Identifier.withDefaultNamespace(type))),
            new NoiseBasedChunkGenerator(new FixedBiomeSource(biomes.getOrThrow(biome)), settings.getOrThrow(noise)));
    }

    private static <T> T decode(Codec<T> codec, JsonElement json, String what) {
        DataResult<T> result = codec.parse(json);
        Optional<String> error = result.error();
        if (error.isPresent()) {
            throw new IllegalStateException("Could not load " + what + ": " + error.get());
        }
        return result.result().orElseThrow();
    }

    private interface Entry {
        void accept(Identifier id, JsonElement json, Path file);
    }

    // Mod resource roots first (class path order), then each folder in world/datapacks.
    private static List<Path> packRoots(Path worldFolder) {
        Set<Path> roots = new LinkedHashSet<>();
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            Enumeration<URL> mods = (loader != null ? loader : WorldLoader.class.getClassLoader()).getResources("fabric.mod.json");
            while (mods.hasMoreElements()) {
                Path root = rootOf(mods.nextElement());
                if (root != null) {
                    roots.add(root);
                }
            }
            for (String entry : System.getProperty("java.class.path", "").split(java.io.File.pathSeparator)) {
                if (!entry.isEmpty()) {
                    Path root = classPathRoot(Path.of(entry).toAbsolutePath().normalize());
                    if (root != null) {
                        roots.add(root);
                    }
                }
            }
            Path packs = worldFolder.resolve("datapacks");
            if (Files.isDirectory(packs)) {
                try (Stream<Path> folders = Files.list(packs)) {
                    folders.filter(Files::isDirectory).sorted().forEach(roots::add);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Could not list the data packs", e);
        }
        return new ArrayList<>(roots);
    }

    private static Path rootOf(URL url) throws IOException {
        try {
            URI uri = url.toURI();
            if (uri.getScheme().equals("file")) {
                return Path.of(uri).getParent().toAbsolutePath().normalize();
            }
            if (uri.getScheme().equals("jar")) {
                String spec = uri.getRawSchemeSpecificPart();
                return classPathRoot(Path.of(new URI(spec.substring(0, spec.indexOf("!/")))).toAbsolutePath().normalize());
            }
        } catch (URISyntaxException | IllegalArgumentException e) {
            return null;
        }
        return null;
    }

    // A class path entry counts when it holds a fabric.mod.json; a jar is opened as a file system.
    private static Path classPathRoot(Path entry) throws IOException {
        if (Files.isDirectory(entry)) {
            return Files.isRegularFile(entry.resolve("fabric.mod.json")) ? entry : null;
        }
        if (Files.isRegularFile(entry) && entry.toString().endsWith(".jar")) {
            FileSystem jar = JARS.get(entry);
            if (jar == null) {
                jar = FileSystems.newFileSystem(entry);
                JARS.put(entry, jar);
            }
            Path root = jar.getPath("/");
            return Files.isRegularFile(root.resolve("fabric.mod.json")) ? root : null;
        }
        return null;
    }

    private static final Map<Path, FileSystem> JARS = new LinkedHashMap<>();

    private static void read(List<Path> roots, String kind, Entry entry) {
        for (Path root : roots) {
            Path data = root.resolve("data");
            if (!Files.isDirectory(data)) {
                continue;
            }
            try (Stream<Path> namespaces = Files.list(data)) {
                for (Path namespace : namespaces.sorted().toList()) {
                    Path folder = namespace.resolve(kind);
                    if (!Files.isDirectory(folder)) {
                        continue;
                    }
                    try (Stream<Path> files = Files.walk(folder)) {
                        for (Path file : files.filter(f -> f.toString().endsWith(".json")).sorted().toList()) {
                            String path = folder.relativize(file).toString().replace(file.getFileSystem().getSeparator(), "/");
                            Identifier id = Identifier.fromNamespaceAndPath(stripSlash(namespace.getFileName().toString()),
                                path.substring(0, path.length() - ".json".length()));
                            entry.accept(id, parse(file), file);
                        }
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException("Could not read " + kind + " files under " + data, e);
            }
        }
    }

    private static String stripSlash(String name) {
        return name.endsWith("/") ? name.substring(0, name.length() - 1) : name;
    }

    private static JsonElement parse(Path file) throws IOException {
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader);
        } catch (RuntimeException e) {
            throw new IllegalStateException("Could not parse " + file + ": " + e.getMessage(), e);
        }
    }
}
