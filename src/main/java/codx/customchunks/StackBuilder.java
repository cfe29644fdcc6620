package codx.customchunks;

import codx.CustomChunks;
import codx.customchunks.gen.StackedChunkGenerator;
import codx.mixin.HolderReferenceAccess;
import codx.mixin.MappedRegistryAccess;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.Lifecycle;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.RegistrationInfo;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.PalettedContainerFactory;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseRouterData;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.synth.NormalNoise;
import net.minecraft.world.level.storage.LevelResource;

import org.jspecify.annotations.Nullable;

// Builds a Stack for every stacked dimension, binds it to its generator
// and rewrites the dimension's type to span the whole stack.
public final class StackBuilder {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private StackBuilder() {}

    /**
     * Runs once per server start. It builds, binds and retypes every stem whose generator is
     * stacked, and throws if a stack cannot be built or two stacks share a dimension type.
     */
    public static void bindAll(MinecraftServer server) {
        RegistryAccess registries = server.registryAccess();
        Registry<LevelStem> stems = registries.lookupOrThrow(Registries.LEVEL_STEM);

        // Replacements go first, so the loop below sees the replaced stems;
        // the stems they replaced are kept for building the bands.
        Map<ResourceKey<LevelStem>, LevelStem> originals = replaceDimensions(server, stems);

        Set<Holder<DimensionType>> retyped = new HashSet<>();
        // Cleared first; the loop below then sets one layout for each stacked level it finds.
        StackLayout.clearServer();
        for (Map.Entry<ResourceKey<LevelStem>, LevelStem> entry : stems.entrySet()) {
            if (!(entry.getValue().generator() instanceof StackedChunkGenerator stacked)) {
                continue;
            }
            ResourceKey<Level> level = Registries.levelStemToLevel(entry.getKey());

            // A replaced stem is looked up through the stem it replaced.
            Stack stack = build(server, level, stacked.definition(),
                key -> originals.getOrDefault(key, stems.getValue(key)));
            stacked.bind(stack);
            StackLayout.setServer(level, StackLayout.of(stack, registries.lookupOrThrow(Registries.DIMENSION_TYPE)));

            // Each stack rewrites its own type, so two stacks cannot share one.
            if (!retyped.add(entry.getValue().type())) {
                throw new IllegalStateException("Stacked dimension " + level.identifier()
                    + " shares its dimension type with another stack; each stack needs a type of its own");
            }
            retype(registries, entry.getValue().type(), stack, stacked.definition());

            CustomChunks.LOGGER.info("Stacked {}: {} bands, Y {} to {}",
                level.identifier(), stack.bands().size(), stack.minY(), stack.maxYExclusive() - 1);
            for (Band band : stack.bands()) {
                CustomChunks.LOGGER.info("  {} at Y {} to {} (local {} to {})",
                    band.source().identifier(), band.minY(), band.maxYExclusive() - 1,
                    band.localMinY(), band.localMinY() + band.height() - 1);
            }
        }
    }

    // Swaps the stem of every dimension that has a replacement stack for a
    // stacked one, in place. Returns the stems behind the swap.
    private static Map<ResourceKey<LevelStem>, LevelStem> replaceDimensions(
            MinecraftServer server, Registry<LevelStem> stems) {
        // Insertion order follows Stacks.replacements(). Only the keys that were actually swapped
        // end up here.
        Map<ResourceKey<LevelStem>, LevelStem> originals = new LinkedHashMap<>();
        for (Map.Entry<ResourceKey<Level>, Stacks.Replacement> entry : Stacks.replacements().entrySet()) {
            ResourceKey<LevelStem> key = Registries.levelToLevelStem(entry.getKey());
            Optional<Holder.Reference<LevelStem>> stem = stems.get(key);
            Optional<StackDefinition> definition = entry.getValue().stackFor(server);
            // A dimension the game lacks, or a replacement that gives no stack for this server,
            // leaves the stem untouched.
            if (stem.isEmpty() || definition.isEmpty()) {
                continue;
            }
            // The replacement stem takes the customchunks:stacked type.
            Holder.Reference<DimensionType> type = server.registryAccess()
                .lookupOrThrow(Registries.DIMENSION_TYPE)
                .get(ResourceKey.create(Registries.DIMENSION_TYPE, CustomChunks.id("stacked")))
                .orElseThrow(() -> new IllegalStateException(
                    "The dimension type customchunks:stacked is missing"));
            // Read before replace, which rebinds the holder. After that, value() would give the
            // new stem.
            originals.put(key, stem.get().value());
            // The new stem carries a StackedChunkGenerator, so the loop in bindAll picks it up.
            replace(stems, stem.get(), new LevelStem(type,
                new StackedChunkGenerator(definition.get())));
            CustomChunks.LOGGER.info("{} becomes a stack", entry.getKey().identifier());
        }
        return originals;
    }

    /**
     * Steps, in order: pick the bands, size them, lay them out from the saved layout or afresh,
     * drop the ones that do not fit, save the layout, then pick the spawn band.
     */
    private static Stack build(MinecraftServer server, ResourceKey<Level> self, StackDefinition definition,
            Function<ResourceKey<LevelStem>, @Nullable LevelStem> stems) {
        RegistryAccess registries = server.registryAccess();
        long seed = server.getWorldGenSettings().options().seed();
        List<ResourceKey<Level>> order = order(server, self, definition, stems);

        Map<ResourceKey<Level>, DimensionType> types = new LinkedHashMap<>();
        // Each band's height, trimmed if the definition asks for it.
        Map<ResourceKey<Level>, Integer> heights = new LinkedHashMap<>();
        for (ResourceKey<Level> key : order) {
            // Never null here, because order() already dropped every key with no stem.
            LevelStem stem = stems.apply(Registries.levelToLevelStem(key));
            DimensionType type = stem.type().value();
            types.put(key, type);

            if (!definition.trim()) {
                heights.put(key, type.height());
                continue;
            }

            // The logical height or the generator's reach, whichever is larger,
            // rounded up to whole sections and kept within the type's height.
            int generated = stem.generator().getMinY() + stem.generator().getGenDepth() - type.minY();
            int used = Math.max(type.logicalHeight(), generated);
            // For example, used 250 becomes 256, used 0 becomes the 16-block minimum, and anything
            // above the type's height becomes that height.
            heights.put(key, Mth.clamp(Math.ceilDiv(used, 16) * 16, 16, type.height()));
        }

        Path lockFile = lockFile(server, self);
        Map<ResourceKey<Level>, Integer> locked = readLock(lockFile);
        // No saved layout, or a saved one with no bands, means a fresh layout. The anchor falls
        // back to the first band when it is absent or was filtered out. An extended layout uses
        // only the uniform gap, never gapsBelow.
        Map<ResourceKey<Level>, Integer> shifts = locked.isEmpty()
            ? freshLayout(order, types, heights, definition::gapBelow,
                definition.anchor().filter(order::contains).orElse(order.getFirst()))
            : extendLayout(order, types, heights, definition.gap(), locked);

        List<Band> bands = new ArrayList<>();
        for (ResourceKey<Level> key : order) {
            Integer shift = shifts.get(key);
            if (shift == null) {
                continue;
            }
            ChunkGenerator generator = stems.apply(Registries.levelToLevelStem(key)).generator();
            // Every band gets its own RandomState and structure state, all from the same world
            // seed.
            RandomState randomState = randomState(registries.lookupOrThrow(Registries.NOISE), seed, generator);
            bands.add(new Band(key, generator, types.get(key), randomState,
                generator.createState(registries.lookupOrThrow(Registries.STRUCTURE_SET), randomState, seed),
                heights.get(key), shift));
        }

        // Topmost band first.
        bands.sort(Comparator.comparingInt(Band::minY).reversed());
        // fitting relies on the top-first order set by the sort just above.
        bands = fitting(bands);

        // Written after fitting, so a band dropped this time and never saved before is not
        // recorded.
        writeLock(lockFile, bands, locked);

        // fitting never returns an empty list. The height includes the gaps between bands.
        int minY = bands.getLast().minY();
        int height = bands.getFirst().maxYExclusive() - minY;
        // Falls back to the top band when the chosen key is not among the bands that fit.
        ResourceKey<Level> spawnKey = definition.spawn().or(definition::anchor).orElse(bands.getFirst().source());
        Band spawn = bands.stream()
            .filter(band -> band.source().equals(spawnKey))
            .findFirst()
            .orElse(bands.getFirst());

        return new Stack(List.copyOf(bands), minY, height, definition.separateSkies(), spawn, definition.scalePortals(),
            PalettedContainerFactory.create(registries));
    }

    // The named bands first, then every other dimension if asked for, minus
    // the excluded ones, the missing ones and the stacked ones.
    private static List<ResourceKey<Level>> order(MinecraftServer server, ResourceKey<Level> self,
            StackDefinition definition, Function<ResourceKey<LevelStem>, @Nullable LevelStem> stems) {
        // The set keeps the definition's order and drops duplicate entries. Other dimensions are
        // appended after the named ones.
        Set<ResourceKey<Level>> order = new LinkedHashSet<>(definition.bands());
        if (definition.includeOthers()) {
            // This includes the stack's own dimension, which the stacked-generator check below
            // removes.
            for (ResourceKey<LevelStem> stem : server.registryAccess().lookupOrThrow(Registries.LEVEL_STEM).registryKeySet()) {
                order.add(Registries.levelStemToLevel(stem));
            }
        }
        // Exclusions also remove bands that were named in bands.
        definition.exclude().forEach(order::remove);

        order.removeIf(key -> {
            Optional<LevelStem> stem = Optional.ofNullable(stems.apply(Registries.levelToLevelStem(key)));
            if (stem.isEmpty()) {
                // A dimension the game does not have is left out with a warning.
                CustomChunks.LOGGER.warn("{} is not a dimension in this game; leaving it out of {}", key.identifier(), self.identifier());
                return true;
            }
            // Stacks are never stacked inside one another.
            return stem.get().generator() instanceof StackedChunkGenerator;
        });

        if (order.isEmpty()) {
            throw new IllegalStateException("Stacked dimension " + self.identifier() + " has no dimensions to stack");
        }
        return List.copyOf(order);
    }

    // A new stack is laid out around its anchor band: the anchor keeps its own
    // Y, the bands listed before it stack upward and the ones after it
    // downward, with each band's gap below it between neighbours.
    private static Map<ResourceKey<Level>, Integer> freshLayout(List<ResourceKey<Level>> order,
            Map<ResourceKey<Level>, DimensionType> types, Map<ResourceKey<Level>, Integer> heights,
            Function<ResourceKey<Level>, Integer> gapBelow, ResourceKey<Level> anchor) {
        Map<ResourceKey<Level>, Integer> shifts = new LinkedHashMap<>();
        // The callers only pass an anchor taken from order, so this index is never -1.
        int anchorIndex = order.indexOf(anchor);

        // Upward from the anchor: each band's floor rests on the ceiling of
        // the one below plus the gap between them.
        shifts.put(anchor, 0);
        // For example, an anchor with minY -64 and height 384 gives ceiling 320. A band above it
        // with gap 16, minY 0 and height 256 gets shift 336, and the ceiling moves to 592.
        int ceiling = types.get(anchor).minY() + heights.get(anchor);
        for (int i = anchorIndex - 1; i >= 0; i--) {
            ResourceKey<Level> key = order.get(i);
            ceiling += gapBelow.apply(key);
            shifts.put(key, ceiling - types.get(key).minY());
            ceiling += heights.get(key);
        }

        // Everything below the anchor stacks down from its floor.
        int floor = types.get(anchor).minY();
        for (int i = anchorIndex + 1; i < order.size(); i++) {
            ResourceKey<Level> key = order.get(i);
            // This uses the gap below the band above. For example, floor -64 with gap 0 and a
            // 256-high band with minY 0 gives floor -320, shift -320.
            floor -= gapBelow.apply(order.get(i - 1)) + heights.get(key);
            shifts.put(key, floor - types.get(key).minY());
        }
        return shifts;
    }

    // A stack with a saved layout keeps every saved band where it was; bands
    // missing from it stack below the lowest one.
    private static Map<ResourceKey<Level>, Integer> extendLayout(List<ResourceKey<Level>> order,
            Map<ResourceKey<Level>, DimensionType> types, Map<ResourceKey<Level>, Integer> heights,
            int gap, Map<ResourceKey<Level>, Integer> locked) {
        Map<ResourceKey<Level>, Integer> shifts = new LinkedHashMap<>();
        // MAX_VALUE means no saved band is in the current order.
        int floor = Integer.MAX_VALUE;
        for (ResourceKey<Level> key : order) {
            Integer shift = locked.get(key);
            if (shift != null) {
                shifts.put(key, shift);
                floor = Math.min(floor, types.get(key).minY() + shift);
            }
        }
        for (ResourceKey<Level> key : order) {
            if (shifts.containsKey(key)) {
                continue;
            }
            DimensionType type = types.get(key);
            // With no saved band present, the first new band ends up at its own minY, which is
            // shift 0. Later new bands stack below it.
            floor = floor == Integer.MAX_VALUE ? type.minY() + heights.get(key) + gap : floor;
            floor -= gap + heights.get(key);
            shifts.put(key, floor - type.minY());
            CustomChunks.LOGGER.info("{} is new since this world was made; stacking it at the bottom", key.identifier());
        }
        return shifts;
    }

    // Leaves out every band that overlaps the one above it or reaches below
    // the lowest Y a level allows.
    private static List<Band> fitting(List<Band> topFirst) {
        List<Band> kept = new ArrayList<>();
        // Starts just above the highest Y a level allows. Only kept bands lower the ceiling, so a
        // dropped band leaves a hole.
        int ceiling = DimensionType.MAX_Y + 1;
        for (Band band : topFirst) {
            if (band.maxYExclusive() > ceiling) {
                CustomChunks.LOGGER.error("{} would overlap the band above it at Y {}; leaving it out", band.source().identifier(), ceiling);
            } else if (band.minY() < DimensionType.MIN_Y) {
                CustomChunks.LOGGER.error("{} would reach below Y {}, the lowest a level can go; leaving it out", band.source().identifier(), DimensionType.MIN_Y);
            } else {
                kept.add(band);
                ceiling = band.minY();
            }
        }
        if (kept.isEmpty()) {
            throw new IllegalStateException("No band of the stack fits in a level");
        }
        return kept;
    }

    // Built per band, from that band's own noise settings.
    private static RandomState randomState(HolderGetter<NormalNoise> noises, long seed, ChunkGenerator generator) {
        // Bands built on noise use their own settings. All other generators get a state whose
        // noise router is empty.
        if (generator instanceof NoiseBasedChunkGenerator noise) {
            return RandomState.create(noises, seed, noise.generatorSettings().value());
        }
        // No router of its own means no density functions of its own.
        return RandomState.create(noises, seed, false,
            Blocks.STONE.defaultBlockState(), 63, NoiseRouterData.none());
    }

    private static void retype(RegistryAccess registries, Holder<DimensionType> holder, Stack stack, StackDefinition definition) {
        // Only a registered holder can have its value swapped in place.
        if (holder instanceof Holder.Reference<DimensionType> reference) {
            // The anchor band's type, or else the top band's, is the template;
            // its Y range becomes the whole stack's.
            DimensionType template = stack.bands().stream()
                .filter(band -> definition.anchor().map(band.source()::equals).orElse(false))
                .findFirst()
                .orElse(stack.top())
                .type();

            DimensionType stacked = new DimensionType(
                template.hasFixedTime(),
                template.hasSkyLight(),
                template.hasCeiling(),
                template.hasEnderDragonFight(),
                template.coordinateScale(),
                stack.minY(),
                stack.height(),
                stack.height(), // The logical height spans the whole stack too.
                template.infiniburn(),
                template.ambientLight(),
                template.monsterSettings(),
                template.skybox(),
                template.cardinalLightType(),
                template.attributes(),
                template.timelines(),
                template.defaultClock()
            );
            replace(registries.lookupOrThrow(Registries.DIMENSION_TYPE), reference, stacked);
            return;
        }
        // An inline type has no registry entry to replace.
        throw new IllegalStateException("A stacked dimension's type must be a registered dimension type, not an inline one");
    }

    // Swaps the value behind a registry entry in place: the holder and its
    // numeric id stay, the lookup tables follow the new value.
    static <T> void replace(Registry<T> registry, Holder.Reference<T> reference, T value) {
        // Assumes the registry and reference carry the mixin accessors.
        MappedRegistryAccess<T> tables = (MappedRegistryAccess<T>) registry;
        T old = reference.value();
        // The old value's id is reused, so the holder keeps its numeric id. Both tables are keyed
        // by value, so the old value must be removed before the holder is rebound.
        int id = tables.customchunks$toId().removeInt(old);
        tables.customchunks$byValue().remove(old);
        ((HolderReferenceAccess) reference).customchunks$bindValue(value);
        tables.customchunks$toId().put(value, id);
        tables.customchunks$byValue().put(value, reference);
        // The new value gets stable registration info with no known pack.
        tables.customchunks$registrationInfos().put(reference.key(), new RegistrationInfo(Optional.empty(), Lifecycle.stable()));
    }

    private static Path lockFile(MinecraftServer server, ResourceKey<Level> dimension) {
        Identifier id = dimension.identifier();
        // For example, the dimension "a:b/c" is saved as customchunks/a_b_c.json.
        return server.getWorldPath(LevelResource.ROOT)
            .resolve("customchunks")
            .resolve(id.getNamespace() + "_" + id.getPath().replace('/', '_') + ".json");
    }

    // The saved layout of a stack, kept in the world folder: each band's
    // shift by dimension. A missing file gives an empty layout, so the stack
    // is laid out fresh.
    private static Map<ResourceKey<Level>, Integer> readLock(Path file) {
        Map<ResourceKey<Level>, Integer> shifts = new LinkedHashMap<>();
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            // Any file that is malformed or has the wrong shape throws and stops the start. A
            // duplicate dimension keeps its last shift.
            for (JsonElement element : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("bands")) {
                JsonObject band = element.getAsJsonObject();
                shifts.put(ResourceKey.create(Registries.DIMENSION, Identifier.parse(band.get("dimension").getAsString())),
                    band.get("shift").getAsInt());
            }
        } catch (NoSuchFileException missing) {
            // No saved layout yet.
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("Could not read the locked stack layout in " + file, e);
        }
        return shifts;
    }

    private static void writeLock(Path file, List<Band> bands, Map<ResourceKey<Level>, Integer> locked) {
        // Saved shifts come first, so a band left out this time keeps its old place. Current bands
        // overwrite theirs.
        Map<ResourceKey<Level>, Integer> shifts = new LinkedHashMap<>(locked);
        for (Band band : bands) {
            shifts.put(band.source(), band.shift());
        }

        JsonArray array = new JsonArray();
        for (Map.Entry<ResourceKey<Level>, Integer> band : shifts.entrySet()) {
            JsonObject entry = new JsonObject();
            entry.addProperty("dimension", band.getKey().identifier().toString());
            entry.addProperty("shift", band.getValue());
            array.add(entry);
        }
        JsonObject root = new JsonObject();
        root.add("bands", array);

        try {
            // If writing fails, the next start reads the older file, or lays the stack out afresh
            // when there is none.
            Files.createDirectories(file.getParent());
            try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                GSON.toJson(root, writer);
            }
        } catch (IOException e) {
            // The server still starts; the layout is just not saved.
            CustomChunks.LOGGER.error("Could not write the stack layout to {}", file, e);
        }
    }
}
