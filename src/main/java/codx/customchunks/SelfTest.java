package codx.customchunks;

import codx.CustomChunks;
import codx.customchunks.gen.StackedChunkGenerator;
import codx.probe.DimensionProbe;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.datafixers.util.Pair;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.advancements.predicates.LocationPredicate;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Util;
import net.minecraft.world.attribute.EnvironmentAttribute;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.MapItem;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.NaturalSpawner;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EndPortalBlock;
import net.minecraft.world.level.block.NetherPortalBlock;
import net.minecraft.world.level.block.entity.TheEndGatewayBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.end.EnderDragonFight;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.MixinEnvironment;

/**
 * Compares every generated block across a stack against what its own
 * dimension produces at the same coordinates: the test for the claim that a
 * dimension placed in the stack generates exactly as it would as a dimension
 * of its own.
 */
public final class SelfTest {
    /** The chunks compared, away from the origin. */
    private static final ChunkPos[] CHUNKS = {
            new ChunkPos(200, 200),
            new ChunkPos(207, 197),
            new ChunkPos(160, 225)
    };

    /**
     * Shared between run and afterTicks: while spawning is set, a spawn result is still to be
     * reported.
     */
    private static ServerLevel spawning;
    private static boolean passedSoFar;
    private static int ticks;

    private SelfTest() {}

    /** Registers the self test and, when system properties ask for it,
     *  replaces the overworld's stack with a test stack. */
    public static void init() {
        // Both are always registered; afterTicks does nothing until run sets spawning.
        ServerLifecycleEvents.SERVER_STARTED.register(SelfTest::run);
        ServerTickEvents.END_SERVER_TICK.register(SelfTest::afterTicks);

        if (Boolean.getBoolean("customchunks.selftest.sky") || Boolean.getBoolean("customchunks.selftest.structures")) {
            // The shared-sky property flips the last argument of the test stack.
            Stacks.replace(Level.OVERWORLD, server -> Optional.of(new StackDefinition(
                    withExtraBands(List.of(Level.END, Level.OVERWORLD, Level.NETHER)), Optional.of(Level.OVERWORLD),
                    false, List.of(), 16, true, !Boolean.getBoolean("customchunks.selftest.sky.shared"))));
        } else if (Boolean.getBoolean("customchunks.selftest.replace")) {
            // Only used when neither of the other tests is asked for.
            Stacks.replace(Level.OVERWORLD, server -> Optional.of(new StackDefinition(
                    List.of(Level.OVERWORLD, Level.NETHER, Level.END),
                    Optional.of(Level.OVERWORLD), false, List.of(), 16, Map.of(Level.OVERWORLD, 32), true, false)));
        }
    }

    /** Optional extra bands as a comma-separated -D list of dimension ids. */
    private static List<ResourceKey<Level>> withExtraBands(List<ResourceKey<Level>> bands) {
        List<ResourceKey<Level>> all = new ArrayList<>(bands);
        // An unset property splits into one empty string, which is skipped; "a:b, c:d" adds two
        // dimensions after trimming.
        for (String id : System.getProperty("customchunks.selftest.bands", "").split(",")) {
            if (!id.isBlank()) {
                all.add(ResourceKey.create(Registries.DIMENSION, Identifier.parse(id.trim())));
            }
        }
        return all;
    }

    /** Where a band's own dimension can be read from: the band's source
     *  level, or its control copy when the source is the stacked level itself. */
    private static ServerLevel home(MinecraftServer server, ServerLevel stacked, Band band) {
        // getLevel gives null when no such level exists. Only the skies and surfaces checks test
        // for null.
        if (!band.source().equals(stacked.dimension())) {
            return server.getLevel(band.source());
        }
        // Only the path of the source is kept, so the namespace of a source dimension is not part
        // of the control id.
        return server.getLevel(ResourceKey.create(Registries.DIMENSION,
                CustomChunks.id("control_" + band.source().identifier().getPath())));
    }

    private static void run(MinecraftServer server) {
        // Applies every pending mixin now, so one that cannot apply shows up before anything is
        // measured.
        MixinEnvironment.getCurrentEnvironment().audit();

        // A comparison only means anything in a fresh world: chunks that were
        // already generated reload as they are, so a rerun would measure the
        // old world.
        for (ServerLevel level : server.getAllLevels()) {
            // Loading at EMPTY with create set reads an existing chunk from disk without
            // generating it; a saved status at or after FEATURES means it was generated in an
            // earlier run.
            if (level.getChunkSource().getGenerator() instanceof StackedChunkGenerator
                    && level.getChunk(CHUNKS[0].x(), CHUNKS[0].z(), ChunkStatus.EMPTY, true)
                    .getPersistedStatus().isOrAfter(ChunkStatus.FEATURES)) {
                CustomChunks.LOGGER.error("SELFTEST needs a fresh world; run it through selftest/run.sh");
                // Halts without a PASSED or FAILED line.
                server.halt(false);
                return;
            }
        }

        // Each stacked level's dimension type must be found in the registry by value.
        boolean passed = true;
        for (ServerLevel level : server.getAllLevels()) {
            if (level.getChunkSource().getGenerator() instanceof StackedChunkGenerator) {
                Registry<DimensionType> types = server.registryAccess().lookupOrThrow(Registries.DIMENSION_TYPE);
                // Both lookups must succeed: an id of -1 or a null key means the type is not in
                // the registry.
                boolean found = types.getId(level.dimensionType()) >= 0 && types.getKey(level.dimensionType()) != null;
                CustomChunks.LOGGER.info("SELFTEST {} type registered by value: {}", level.dimension().identifier(), found);
                passed &= found;
            }
        }

        // TERRAIN must agree exactly; FULL is only reported.
        for (ChunkStatus status : new ChunkStatus[]{ChunkStatus.TERRAIN, ChunkStatus.FULL}) {
            for (ServerLevel level : server.getAllLevels()) {
                if (level.getChunkSource().getGenerator() instanceof StackedChunkGenerator stacked) {
                    for (Band band : stacked.stack().bands()) {
                        int differences = 0;
                        for (ChunkPos pos : CHUNKS) {
                            differences += compare(level, band.shift(), home(server, level, band), band.localMinY(),
                                    band.height(), pos, status);
                        }
                        CustomChunks.LOGGER.info("SELFTEST {} band {}: {} differences in all", status.getName(),
                                band.source().identifier(), differences);
                        // Only TERRAIN differences fail the test; FULL ones are logged.
                        passed &= status != ChunkStatus.TERRAIN || differences == 0;
                    }
                }

                // A control dimension against the unstacked original it copies.
                Identifier id = level.dimension().identifier();
                // customchunks:control_overworld maps to minecraft:overworld; any other level gets
                // no original.
                ServerLevel original = id.getNamespace().equals("customchunks") && id.getPath().startsWith("control_")
                        ? server.getLevel(ResourceKey.create(Registries.DIMENSION,
                        Identifier.withDefaultNamespace(id.getPath().substring("control_".length()))))
                        : null;
                // Only compared when the original is not stacked itself, and the result is only
                // logged.
                if (original != null && Stacks.of(original).isEmpty()) {
                    int differences = 0;
                    for (ChunkPos pos : CHUNKS) {
                        // No shift: the control copies the whole height of the original.
                        differences += compare(level, 0, original, original.getMinY(), original.getHeight(), pos,
                                status);
                    }
                    CustomChunks.LOGGER.info("SELFTEST {} control {}: {} differences in all", status.getName(),
                            original.dimension().identifier(), differences);
                }
            }
        }

        if (Boolean.getBoolean("customchunks.selftest.structures")) {
            for (ServerLevel level : server.getAllLevels()) {
                Stack stack = Stacks.of(level).orElse(null);
                if (stack != null) {
                    passed &= structures(server, level, stack);
                }
            }
        }

        // The asynchronous chunk work must wind down before the next checks.
        passed &= settles(server);

        for (ServerLevel level : server.getAllLevels()) {
            Stack stack = Stacks.of(level).orElse(null);
            if (stack != null && stack.separateSkies()) {
                passed &= environments(server, level, stack);
            }
            // Sky light is checked with separate skies, or with shared ones when asked for.
            if (stack != null && (stack.separateSkies() || Boolean.getBoolean("customchunks.selftest.sky.shared"))) {
                passed &= skies(server, level, stack);
            }
        }

        for (ServerLevel level : server.getAllLevels()) {
            Stack stack = Stacks.of(level).orElse(null);
            // Only the first level with separate skies and both a Nether and an overworld band
            // runs the spawn test.
            if (stack != null && stack.separateSkies() && stack.bandOf(Level.NETHER) != null
                    && stack.bandOf(Level.OVERWORLD) != null) {
                // The result is reported by afterTicks once a spawn cycle has
                // counted the monsters placed in each band.
                spawning = level;
                // The results so far are carried over to afterTicks, which combines them with the
                // spawn checks.
                passedSoFar = passed;
                creepers(level, stack.bandOf(Level.NETHER), 3);
                creepers(level, stack.bandOf(Level.OVERWORLD), 2);
                // Returning here skips the halt below: afterTicks prints the final result and
                // halts.
                return;
            }
        }
        CustomChunks.LOGGER.info("SELFTEST {}", passed ? "PASSED" : "FAILED");
        server.halt(false);
    }

    /** Places a number of motionless creepers in the middle of a band, to be
     *  counted by that band's spawn cycle. */
    private static void creepers(ServerLevel level, Band band, int count) {
        // The forced chunk stays loaded, so the spawn cycle covers it.
        level.setChunkForced(0, 0, true); // a spawn cycle needs a chunk to stand in
        level.getChunk(0, 0);
        for (int i = 0; i < count; i++) {
            Creeper creeper = EntityTypes.CREEPER.create(level, EntitySpawnReason.COMMAND);
            // Without AI or gravity, the creepers stay in the band where they are counted.
            creeper.setNoAi(true);
            creeper.setNoGravity(true);
            // Creepers stand one block apart in X from 4.5, staying inside chunk 0, 0 for up to 11
            // creepers. Y is the middle of the band, converted to absolute.
            creeper.snapTo(4.5 + i, band.toAbsolute(band.localMinY() + band.height() / 2), 4.5, 0.0f, 0.0f);
            level.addFreshEntity(creeper);
        }
    }

    /** Waits a few ticks for a spawn cycle to count what was placed, then reads the counts. */
    private static void afterTicks(MinecraftServer server) {
        // The short circuit means ticks only advances while a report is pending, so the report
        // comes on the tenth server tick after run sets spawning. The counter is never reset, so
        // this works once per server run.
        if (spawning == null || ++ticks < 10) {
            return;
        }
        ServerLevel level = spawning;
        // Cleared before anything below can throw, so no later tick reports a second time.
        spawning = null;
        Stack stack = Stacks.of(level).orElseThrow();
        NaturalSpawner.SpawnState state = level.getChunkSource().getLastSpawnState();
        // Without a spawn state yet, both counts become -1 and the check fails. The cast relies on
        // the spawn state also being a BandSpawning.State.
        Map<Band, BandSpawning.Counts> bands = state == null ? null : ((BandSpawning.State) state).customchunks$bands();
        int nether = bands == null ? -1 : bands.get(stack.bandOf(Level.NETHER)).mobs.getInt(MobCategory.MONSTER);
        int overworld = bands == null ? -1 : bands.get(stack.bandOf(Level.OVERWORLD)).mobs.getInt(MobCategory.MONSTER);
        // These must match the counts passed to creepers in run (3 in the Nether band, 2 in the
        // overworld band).
        boolean counted = nether == 3 && overworld == 2;
        CustomChunks.LOGGER.info("SELFTEST monsters counted in the Nether band: {} of 3, in the overworld band: {} of 2: {}",
                nether, overworld, counted);

        // A spawn position picked for a band must lie inside that band.
        boolean[] inside = {true};
        try {
            Method pick = NaturalSpawner.class.getDeclaredMethod("getRandomPosWithin",
                    Level.class, LevelChunk.class);
            pick.setAccessible(true);
            LevelChunk chunk = level.getChunk(0, 0);
            for (int i = 0; i < 200; i++) {
                // The lambda runs once per band, with BandSpawning.spawning() giving that band;
                // 200 rounds of picks are made in each band.
                BandSpawning.forEachBand(stack, () -> {
                    try {
                        inside[0] &= BandSpawning.spawning().contains(((BlockPos) pick.invoke(null, level, chunk)).getY());
                    } catch (ReflectiveOperationException wrapped) {
                        // A failed invocation counts as a position outside the band.
                        inside[0] = false;
                    }
                });
            }
        } catch (ReflectiveOperationException failed) {
            inside[0] = false;
        }
        CustomChunks.LOGGER.info("SELFTEST a spawn attempt for a band is made inside the band: {}", inside[0]);
        CustomChunks.LOGGER.info("SELFTEST {}", passedSoFar && counted && inside[0] ? "PASSED" : "FAILED");
        server.halt(false);
    }

    private static int compare(ServerLevel level, int shift, ServerLevel own, int minY, int height, ChunkPos pos, ChunkStatus status) {
        ChunkAccess chunk = level.getChunk(pos.x(), pos.z(), status, true);
        ChunkAccess ownChunk = own.getChunk(pos.x(), pos.z(), status, true);
        int differences = 0;
        Map<String, Integer> kinds = new TreeMap<>();
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        BlockPos.MutableBlockPos ownAt = new BlockPos.MutableBlockPos();
        for (int y = minY; y < minY + height; y++) {
            for (int x = pos.getMinBlockX(); x <= pos.getMaxBlockX(); x++) {
                for (int z = pos.getMinBlockZ(); z <= pos.getMaxBlockZ(); z++) {
                    // With a shift of 320, block y 0 of the own dimension is compared with y 320
                    // in the stacked level.
                    BlockState state = chunk.getBlockState(at.set(x, y + shift, z));
                    BlockState ownState = ownChunk.getBlockState(ownAt.set(x, y, z));
                    // Identity comparison works because each block state is a single shared
                    // instance per block and property combination.
                    if (state != ownState) {
                        differences++;
                        // A key such as "stone for air" means the stacked level has stone where
                        // the own dimension has air.
                        kinds.merge(name(state) + " for " + name(ownState), 1, Integer::sum);
                    }
                }
            }
        }
        // Also printed for chunks without differences.
        CustomChunks.LOGGER.info("SELFTEST   {} {} in {}: {} differences {}", status.getName(), pos,
                level.dimension().identifier(), differences, differences == 0 ? "" : top(kinds));
        return differences;
    }

    /** Runs the server until the asynchronous chunk work of every level has
     *  wound down. Returns false, and says so, if it has not after 500 laps. */
    private static boolean settles(MinecraftServer server) {
        for (int attempt = 0; attempt < 500; attempt++) {
            boolean sawWork = false;
            for (ServerLevel level : server.getAllLevels()) {
                if (level.getChunkSource().chunkMap.hasWork()) {
                    sawWork = true;
                    // Drives the chunk source by hand: the always-true supplier gives it unlimited
                    // time, and false leaves chunk ticking (entities, spawning) out.
                    level.getChunkSource().deactivateTicketsOnClosing();
                    level.getChunkSource().tick(() -> true, false);
                }
            }
            if (!sawWork) {
                return true;
            }
            // The workers complete their tasks between laps.
            long until = Util.getMillis() + 10;
            // The server runs its pending tasks while it waits. Ten milliseconds per lap over 500
            // laps gives the five seconds named in the error below.
            server.managedBlock(() -> Util.getMillis() >= until);
        }
        for (ServerLevel level : server.getAllLevels()) {
            if (level.getChunkSource().chunkMap.hasWork()) {
                CustomChunks.LOGGER.error("SELFTEST {} still has chunk work after five seconds",
                        level.dimension().identifier());
            }
        }
        return false;
    }

    /** Sky light per band against the dimension each band copies. Not exact:
     *  differences are allowed in proportion to the blocks that differ. A
     *  band whose dimension has no sky light must have none at all. */
    private static boolean skies(MinecraftServer server, ServerLevel level, Stack stack) {
        boolean passed = true;
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        BlockPos.MutableBlockPos ownAt = new BlockPos.MutableBlockPos();
        for (Band band : stack.bands()) {
            ServerLevel own = home(server, level, band);
            int differences = 0;
            int lit = 0;
            int blocks = 0;
            for (ChunkPos pos : CHUNKS) {
                for (int y = band.localMinY(); y < band.localMinY() + band.height(); y++) {
                    for (int x = pos.getMinBlockX(); x <= pos.getMaxBlockX(); x++) {
                        for (int z = pos.getMinBlockZ(); z <= pos.getMaxBlockZ(); z++) {
                            int sky = level.getBrightness(LightLayer.SKY, at.set(x, band.toAbsolute(y), z));
                            // Counted for every band but only used for bands without sky light.
                            if (sky > 0) {
                                lit++;
                            }
                            if (band.type().hasSkyLight() && own != null) {
                                // at still holds the absolute position set for the brightness read
                                // above, so this compares the stacked block with the own block at
                                // the same local y.
                                boolean sameBlock = level.getBlockState(at) == own.getBlockState(ownAt.set(x, y, z));
                                if (!sameBlock) {
                                    blocks++;
                                }
                                // ownAt still holds the position set in the block comparison
                                // above, so that assignment must stay first.
                                differences += sky == own.getBrightness(LightLayer.SKY, ownAt) ? 0 : 1;
                            }
                        }
                    }
                }
            }
            if (band.type().hasSkyLight()) {
                CustomChunks.LOGGER.info("SELFTEST sky band {}: {} blocks lit differently from its own dimension ({} blocks differ)",
                        band.source().identifier(), differences, blocks);
                // Allows at least 64 differences, or 16 per differing block when that is more: 10
                // differing blocks allow 160, none allows 64.
                passed &= differences <= Math.max(64, blocks * 16);
            } else {
                CustomChunks.LOGGER.info("SELFTEST sky band {}: {} blocks with sky light, in a dimension without a sky",
                        band.source().identifier(), lit);
                passed &= lit == 0;
            }
        }
        return passed;
    }

    /** One dimension as a whole and the spawn point: time passes in the whole
     *  dimension and it has no dragon fight of its own, and the world spawn
     *  lies in the spawn band. Then each band's environment attributes
     *  against its own dimension. */
    private static boolean environments(MinecraftServer server, ServerLevel level, Stack stack) {
        boolean whole = !level.dimensionType().hasFixedTime() && !level.dimensionType().hasEnderDragonFight();
        CustomChunks.LOGGER.info("SELFTEST {} as a whole: time passes, and it has no dragon fight of its own: {}",
                level.dimension().identifier(), whole);

        BlockPos spawn = level.getRespawnData().pos();
        // A world spawn in another dimension is not checked against this stack's spawn band.
        boolean spawnInBand = !level.getRespawnData().dimension().equals(level.dimension())
                || stack.spawn().contains(spawn.getY());
        CustomChunks.LOGGER.info("SELFTEST world spawn at {}, spawn band {} is Y {} to {}: {}",
                spawn, stack.spawn().source().identifier(), stack.spawn().minY(), stack.spawn().maxYExclusive() - 1, spawnInBand);

        // The && chain short-circuits: if the level is not whole or the spawn is outside its band,
        // the dragon, portal, surface and identity checks never run and log nothing.
        boolean passed = whole && spawnInBand && dragon(level) && portals(level, stack)
                && surfaces(server, level, stack) && identity(server, level, stack);

        for (Band band : stack.bands()) {
            ServerLevel own = home(server, level, band);
            int middle = band.localMinY() + band.height() / 2;
            // Sampled in the middle of the band, away from the origin.
            Vec3 local = new Vec3(3200.5, middle, 3200.5);
            Vec3 absolute = local.add(0.0, band.shift(), 0.0);
            List<String> different = new ArrayList<>();
            for (EnvironmentAttribute<?> attribute : BuiltInRegistries.ENVIRONMENT_ATTRIBUTE) {
                if (!attribute.isPositional()) {
                    // Only positional attributes are compared.
                    continue;
                }
                Object stacked = level.environmentAttributes().getValue(attribute, absolute);
                Object home = own.environmentAttributes().getValue(attribute, local);
                // Objects.equals also accepts two null values as equal.
                if (!Objects.equals(stacked, home)) {
                    different.add(BuiltInRegistries.ENVIRONMENT_ATTRIBUTE.getKey(attribute).getPath()
                            + " " + stacked + " for " + home);
                }
            }
            CustomChunks.LOGGER.info("SELFTEST environment band {}: {} attributes differ from its own dimension {}",
                    band.source().identifier(), different.size(), different);
            passed &= different.isEmpty();
        }
        return passed;
    }

    /** The ender dragon fight belongs to the End band: its exit portal, the
     *  dragon and the dragon's flight nodes lie inside the band. */
    private static boolean dragon(ServerLevel level) {
        Band band = DragonBands.fightBand(level);
        EnderDragonFight fight = level.getDragonFight();
        // With no End band, the level must have no dragon fight either.
        if (band == null) {
            return fight == null;
        }
        if (fight == null) {
            CustomChunks.LOGGER.error("SELFTEST {} has an End band but no dragon fight", level.dimension().identifier());
            return false;
        }
        try {
            // Private members, reached by reflection.
            Method spawnExitPortal = fight.getClass()
                    .getDeclaredMethod("spawnExitPortal", boolean.class);
            spawnExitPortal.setAccessible(true);
            spawnExitPortal.invoke(fight, false);
            Field exitField = fight.getClass().getDeclaredField("exitPortalLocation");
            exitField.setAccessible(true);
            BlockPos exit = (BlockPos) exitField.get(fight);
            // The portal counts as built in the band only if bedrock stands at its recorded
            // location.
            boolean portalInBand = exit != null && band.contains(exit.getY()) && level.getBlockState(exit).is(Blocks.BEDROCK);
            CustomChunks.LOGGER.info("SELFTEST dragon fight exit portal at {} (End band Y {} to {}): {}",
                    exit, band.minY(), band.maxYExclusive() - 1, portalInBand);

            Method createNewDragon = fight.getClass().getDeclaredMethod("createNewDragon");
            createNewDragon.setAccessible(true);
            EnderDragon dragon = (EnderDragon) createNewDragon.invoke(fight);
            // Builds the flight nodes that are read next; entries that are still null are skipped.
            dragon.findClosestNode();
            Field nodesField = dragon.getClass().getDeclaredField("nodes");
            nodesField.setAccessible(true);
            int outside = 0;
            for (Object node : (Object[]) nodesField.get(dragon)) {
                if (node != null && !band.contains(((Node) node).y)) {
                    outside++;
                }
            }
            boolean dragonInBand = band.contains(dragon.getBlockY()) && outside == 0;
            CustomChunks.LOGGER.info("SELFTEST dragon appears at Y {}, {} of its flight nodes outside the End band: {}",
                    dragon.getBlockY(), outside, dragonInBand);
            // The dragon is discarded once it has been measured, so the test leaves none behind.
            dragon.discard();
            return portalInBand && dragonInBand;
        } catch (ReflectiveOperationException error) {
            CustomChunks.LOGGER.error("SELFTEST could not drive the dragon fight", error);
            return false;
        }
    }

    /** Structure starts per band against the dimension each band copies,
     *  shifted into the band; then locating each kind from both, and every
     *  start in the band being known to the structure manager. */
    private static boolean structures(MinecraftServer server, ServerLevel level, Stack stack) {
        boolean passed = true;
        Registry<Structure> registry =
                level.registryAccess().lookupOrThrow(Registries.STRUCTURE);
        for (Band band : stack.bands()) {
            ServerLevel own = home(server, level, band);
            Set<String> expected = new TreeSet<>();
            Set<String> found = new TreeSet<>();
            // 24 by 24 chunks, 188 to 211, around the first compared chunk at 200, 200.
            for (int cx = 188; cx < 212; cx++) {
                for (int cz = 188; cz < 212; cz++) {
                    ChunkAccess ownChunk = own.getChunk(cx, cz, ChunkStatus.STRUCTURE_STARTS, true);
                    ChunkAccess chunk = level.getChunk(cx, cz, ChunkStatus.STRUCTURE_STARTS, true);
                    int x = cx;
                    int z = cz;
                    ownChunk.getAllStarts().forEach((structure, start) -> {
                        if (start.isValid()) {
                            BoundingBox box = start.getBoundingBox();
                            // Own boxes are shifted into the band, while found boxes stay
                            // absolute, so equal strings mean the same kind, chunk and shifted
                            // height.
                            expected.add(registry.getKey(structure).getPath() + " [" + x + "," + z
                                    + "] y " + (box.minY() + band.shift()) + ".." + (box.maxY() + band.shift()));
                        }
                    });
                    // Only starts centred in this band count for it.
                    chunk.getAllStarts().forEach((structure, start) -> {
                        BoundingBox box = start.getBoundingBox();
                        // The arithmetic shift rounds down for negative heights: min -63 and max 0
                        // give -32.
                        if (start.isValid() && band.contains((box.minY() + box.maxY()) >> 1)) {
                            found.add(registry.getKey(structure).getPath() + " [" + x + "," + z
                                    + "] y " + box.minY() + ".." + box.maxY());
                        }
                    });
                }
            }
            Set<String> missing = new TreeSet<>(expected);
            missing.removeAll(found);
            Set<String> extra = new TreeSet<>(found);
            extra.removeAll(expected);
            CustomChunks.LOGGER.info("SELFTEST structures band {}: {} in its own dimension, {} in the band; missing {} extra {}",
                    band.source().identifier(), expected.size(), found.size(), missing, extra);
            // Each kind once.
            CustomChunks.LOGGER.info("SELFTEST   {}", expected.stream()
                    .map(entry -> entry.substring(0, entry.indexOf(' '))).distinct().toList());
            // Passes when both sets are equal and non-empty, or when both are empty.
            passed &= (missing.isEmpty() && extra.isEmpty() && !expected.isEmpty())
                    || (expected.isEmpty() && found.isEmpty());

            // Locating each kind finds the same column in the band as in its
            // own dimension.
            Set<String> kinds = new TreeSet<>();
            expected.forEach(entry -> kinds.add(entry.substring(0, entry.indexOf(' '))));
            // A stronghold is located for the overworld band even when none starts in the scanned
            // area.
            if (band.source().equals(Level.OVERWORLD)) {
                kinds.add("stronghold");
            }
            int middle = band.localMinY() + band.height() / 2;
            for (String kind : kinds) {
                Holder.Reference<Structure> holder =
                        registry.get(ResourceKey.create(Registries.STRUCTURE, Identifier.withDefaultNamespace(kind))).orElseThrow();
                Pair<BlockPos, Holder<Structure>> ownFound =
                        own.getChunkSource().getGenerator().findNearestMapStructure(own,
                                HolderSet.direct(holder), new BlockPos(3200, middle, 3200), 100, false);
                Pair<BlockPos, Holder<Structure>> bandFound =
                        level.getChunkSource().getGenerator().findNearestMapStructure(level,
                                HolderSet.direct(holder), new BlockPos(3200, band.toAbsolute(middle), 3200), 100, false);
                // Only X and Z are compared; the heights differ by the band's shift.
                boolean same = ownFound != null && bandFound != null
                        && ownFound.getFirst().getX() == bandFound.getFirst().getX()
                        && ownFound.getFirst().getZ() == bandFound.getFirst().getZ();
                CustomChunks.LOGGER.info("SELFTEST   locate {} from band {}: {} in its own dimension, {} in the band: {}",
                        kind, band.source().identifier(), ownFound == null ? null : ownFound.getFirst(),
                        bandFound == null ? null : bandFound.getFirst(), same);
                passed &= same;
            }

            // The centre of each start's first piece is known to hold that structure.
            for (int cx = 188; cx < 212; cx++) {
                for (int cz = 188; cz < 212; cz++) {
                    for (Map.Entry<Structure, StructureStart> entry
                            : level.getChunk(cx, cz, ChunkStatus.STRUCTURE_STARTS, true).getAllStarts().entrySet()) {
                        StructureStart start = entry.getValue();
                        if (start.isValid() && band.contains((start.getBoundingBox().minY() + start.getBoundingBox().maxY()) >> 1)) {
                            // The centre of the first piece is used as a point that lies inside
                            // the structure.
                            BlockPos inside = start.getPieces().getFirst().getBoundingBox().getCenter();
                            boolean known = level.structureManager()
                                    .getStructureWithPieceAt(inside.getX(), inside.getY(), inside.getZ(), entry.getKey())
                                    .isValid();
                            if (!known) {
                                CustomChunks.LOGGER.error("SELFTEST   {} at {} is not known to be there",
                                        registry.getKey(entry.getKey()), inside);
                                passed = false;
                            }
                        }
                    }
                }
            }
        }
        return passed;
    }

    /** Portal links end where their counterpart stands: the overworld's
     *  Nether portal lands on a portal in the Nether band and back, its End
     *  portal on a platform in the End band and back into the spawn band,
     *  and an End gateway on the outer islands with a gateway back; a
     *  portal frame lights in the Nether band and not in the End band. */
    private static boolean portals(ServerLevel level, Stack stack) {
        Band overworld = stack.bandOf(Level.OVERWORLD);
        Band nether = stack.bandOf(Level.NETHER);
        Band end = stack.bandOf(Level.END);
        if (overworld == null || nether == null || end == null) {
            return true;
        }
        // The pig only serves as the traveling entity for destination lookups; it is never added
        // to the level.
        Pig pig = EntityTypes.PIG.create(level, EntitySpawnReason.COMMAND);

        BlockState portal = Blocks.NETHER_PORTAL.defaultBlockState();
        BlockPos entry = new BlockPos(3200, 150, 3200);
        for (int x = 0; x < 2; x++) {
            for (int y = 0; y < 3; y++) {
                // No neighbor updates, so the portal blocks stand without a frame.
                level.setBlock(entry.offset(x, y, 0), portal, Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
            }
        }
        pig.snapTo(entry.getX() + 0.5, entry.getY(), entry.getZ() + 0.5, 0.0f, 0.0f);
        TeleportTransition there = ((NetherPortalBlock) Blocks.NETHER_PORTAL)
                .getPortalDestination(level, pig, entry);
        BlockPos arrived = there == null ? null : BlockPos.containing(there.position());
        // The destination must stay in the same stacked level, not in a separate Nether level.
        boolean intoNether = there != null && there.newLevel() == level
                && nether.contains(arrived.getY()) && level.getBlockState(arrived).is(Blocks.NETHER_PORTAL);
        CustomChunks.LOGGER.info("SELFTEST nether portal at {} in the overworld band leads to {}, a portal in the Nether band: {}",
                entry, arrived, intoNether);

        // And back through: the portal found at the destination leads home.
        boolean back = false;
        if (intoNether) {
            pig.snapTo(there.position().x, there.position().y, there.position().z, 0.0f, 0.0f);
            TeleportTransition home = ((NetherPortalBlock) Blocks.NETHER_PORTAL)
                    .getPortalDestination(level, pig, arrived);
            BlockPos returned = home == null ? null : BlockPos.containing(home.position());
            // The return may land on any block of the 2 by 3 portal, so up to 4 blocks away by
            // Manhattan distance is accepted.
            back = returned != null && returned.distManhattan(entry) <= 4;
            CustomChunks.LOGGER.info("SELFTEST and back through it to {}, the portal it started at: {}", returned, back);
        }

        pig.snapTo(entry.getX() + 0.5, entry.getY(), entry.getZ() + 0.5, 0.0f, 0.0f);
        TeleportTransition toEnd = ((EndPortalBlock) Blocks.END_PORTAL)
                .getPortalDestination(level, pig, entry);
        BlockPos atEnd = toEnd == null ? null : BlockPos.containing(toEnd.position());
        boolean intoEnd = atEnd != null && end.contains(atEnd.getY())
                && level.getBlockState(atEnd.below(2)).is(Blocks.OBSIDIAN);
        CustomChunks.LOGGER.info("SELFTEST End portal leads to {}, on a platform in the End band: {}", atEnd, intoEnd);

        boolean fromEnd = false;
        if (intoEnd) {
            pig.snapTo(toEnd.position().x, toEnd.position().y, toEnd.position().z, 0.0f, 0.0f);
            TeleportTransition leave = ((EndPortalBlock) Blocks.END_PORTAL)
                    .getPortalDestination(level, pig, atEnd);
            BlockPos left = leave == null ? null : BlockPos.containing(leave.position());
            fromEnd = left != null && stack.spawn().contains(left.getY());
            CustomChunks.LOGGER.info("SELFTEST and the End's portal leads back to {}, in the spawn band: {}", left, fromEnd);
        }

        // A gateway placed in the End band must aim at the outer islands of
        // that band, and a gateway must stand near where it aims.
        BlockPos gateway = new BlockPos(96, end.toAbsolute(75), 0);
        level.setBlock(gateway, Blocks.END_GATEWAY.defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
        Vec3 exit = level.getBlockEntity(gateway) instanceof TheEndGatewayBlockEntity entity
                ? entity.getPortalPosition(level, gateway) : null;
        // An exit more than 800 blocks from the origin in X and Z counts as the outer islands; an
        // exit at (1000, y, 0) gives 1000.
        boolean outer = exit != null && end.contains((int) exit.y) && Math.hypot(exit.x, exit.z) > 800;
        boolean returnGateway = false;
        if (outer) {
            // Searches 17 by 33 by 17 blocks around the exit for the gateway back.
            for (BlockPos near : BlockPos.betweenClosed(BlockPos.containing(exit).offset(-8, -16, -8),
                    BlockPos.containing(exit).offset(8, 16, 8))) {
                returnGateway |= level.getBlockState(near).is(Blocks.END_GATEWAY);
            }
        }
        CustomChunks.LOGGER.info("SELFTEST End gateway at {} leads to {}, on the outer islands of the End band: {}, with a gateway back: {}",
                gateway, exit, outer, returnGateway);

        pig.discard();

        // A frame in the Nether band lights; the same frame in the End band does not.
        boolean litInNether = lights(level, new BlockPos(3300, nether.toAbsolute(64), 3300));
        boolean litInEnd = lights(level, new BlockPos(3300, end.toAbsolute(64), 3300));
        CustomChunks.LOGGER.info("SELFTEST a portal frame lights in the Nether band: {}, and not in the End band: {}",
                litInNether, !litInEnd);

        return intoNether && back && intoEnd && fromEnd && outer && returnGateway && litInNether && !litInEnd;
    }

    private static boolean lights(ServerLevel level, BlockPos corner) {
        BlockState obsidian = Blocks.OBSIDIAN.defaultBlockState();
        BlockState air = Blocks.AIR.defaultBlockState();
        for (int x = 0; x < 4; x++) {
            for (int y = 0; y < 5; y++) {
                // A frame 4 wide and 5 tall, with obsidian edges around a 2 by 3 opening. The
                // blocks on both sides are cleared so nothing around the frame affects the result.
                boolean edge = x == 0 || x == 3 || y == 0 || y == 4;
                level.setBlock(corner.offset(x, y, 0), edge ? obsidian : air,
                        Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
                level.setBlock(corner.offset(x, y, 1), air, Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
                level.setBlock(corner.offset(x, y, -1), air, Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
            }
        }
        // Fire goes into the bottom-left of the opening with updates, so it can light the frame;
        // the same spot is then read for a portal block.
        level.setBlockAndUpdate(corner.offset(1, 1, 0),
                BaseFireBlock.getState(level, corner.offset(1, 1, 0)));
        return level.getBlockState(corner.offset(1, 1, 0)).is(Blocks.NETHER_PORTAL);
    }

    /** Every column's topmost motion-blocking block in a band should be its
     *  own dimension's, shifted into the band; a few columns may differ. */
    private static boolean surfaces(MinecraftServer server, ServerLevel level, Stack stack) {
        boolean passed = true;
        for (Band band : stack.bands()) {
            ServerLevel own = home(server, level, band);
            if (own == null) {
                continue;
            }
            int differences = 0;
            // Loads chunk 200, 200, which holds columns 3200 to 3215, before reading its
            // heightmaps.
            own.getChunk(200, 200);
            level.getChunk(200, 200);
            for (int x = 3200; x < 3216; x++) {
                for (int z = 3200; z < 3216; z++) {
                    int ownY = own.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING, new BlockPos(x, band.localMinY(), z)).getY();
                    int y = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING, new BlockPos(x, band.minY(), z)).getY();
                    // The own dimension's surface is mapped into absolute coordinates before
                    // comparing.
                    differences += band.toAbsolute(ownY) == y ? 0 : 1;
                }
            }
            CustomChunks.LOGGER.info("SELFTEST surface band {}: {} of 256 columns differ from its own dimension",
                    band.source().identifier(), differences);
            // Up to 8 of the 256 columns may differ.
            passed &= differences <= 8;
        }
        return passed;
    }

    /** What a place in a band is taken to be: predicates, commands, ticking
     *  entities, maps and named mods see the band's dimension there. */
    private static boolean identity(MinecraftServer server, ServerLevel level, Stack stack) {
        Band nether = stack.bandOf(Level.NETHER);
        Band overworld = stack.bandOf(Level.OVERWORLD);
        if (nether == null || overworld == null) {
            return true;
        }
        int netherY = nether.toAbsolute(64);
        LocationPredicate inNether = LocationPredicate.Builder
                .inDimension(Level.NETHER).build();
        boolean predicate = inNether.matches(level, 8.0, netherY, 8.0)
                && !inNether.matches(level, 8.0, overworld.toAbsolute(100), 8.0);
        CustomChunks.LOGGER.info("SELFTEST a location in the Nether band is in the Nether, and one in the overworld band is not: {}", predicate);

        CommandSourceStack source = server.createCommandSourceStack()
                .withLevel(level).withSuppressedOutput();
        boolean command;
        try {
            CommandDispatcher<CommandSourceStack> dispatcher =
                    server.getCommands().getDispatcher();
            // The first and third commands must return 1, and the second must fail. A false
            // "execute if" with no run part may throw instead of returning 0, which failsOrZero
            // counts as false.
            command = dispatcher.execute("execute positioned 8 " + netherY + " 8 if dimension minecraft:the_nether", source) == 1
                    && failsOrZero(dispatcher, "execute positioned 8 " + netherY + " 8 if dimension minecraft:overworld", source)
                    // and true where the dimension really is one, not a
                    // mixin that always says yes
                    && dispatcher.execute("execute positioned 8 " + overworld.toAbsolute(100) + " 8 if dimension minecraft:overworld", source) == 1;
        } catch (CommandSyntaxException error) {
            command = false;
        }
        CustomChunks.LOGGER.info("SELFTEST execute if dimension is true in the band the dimension is: {}", command);

        // An entity in a band ticks in that band's dimension, and nothing is
        // in a band afterwards.
        ResourceKey<?>[] seen = new ResourceKey[1];
        Pig pig = new Pig(EntityTypes.PIG, level) {
            @Override
            public void tick() {
                seen[0] = BandContext.dimension(level());
            }
        };
        pig.snapTo(8.5, netherY, 8.5, 0.0f, 0.0f);
        level.tickNonPassenger(pig);
        // The pig is never added to the level; it is ticked directly. Outside a band, the stacked
        // level is expected to report the overworld, so the band context must not linger after the
        // tick.
        boolean ticking = seen[0] == Level.NETHER && BandContext.dimension(level) == Level.OVERWORLD;
        CustomChunks.LOGGER.info("SELFTEST an entity in the Nether band ticks in the Nether, and nothing is in a band afterwards: {}", ticking);

        // A map made in a band is a map of that band's dimension.
        ItemStack map = BandContext.within(level, netherY,
                () -> MapItem.create(level, 8, 8, (byte) 0, true, false));
        MapItemSavedData data = MapItem.getSavedData(map, level);
        boolean mapped = data != null && data.dimension == Level.NETHER;
        CustomChunks.LOGGER.info("SELFTEST a map made in the Nether band is a map of the Nether: {}", mapped);

        // A named mod in the Nether band sees the Nether and its type; this
        // library sees the overworld, and so does the mod outside a band.
        ResourceKey<Level> asMod = BandContext.within(level, netherY,
                () -> DimensionProbe.dimension(level));
        boolean asModType = BandContext.within(level, netherY,
                () -> DimensionProbe.type(level).hasCeiling());
        ResourceKey<Level> asLibrary = BandContext.within(level, netherY, level::dimension);
        ResourceKey<Level> outside = DimensionProbe.dimension(level);
        // The probe counts as a named mod only when -Dcustomchunks.identity.mods
        // names this library; otherwise it sees the overworld like the library.
        boolean named = System.getProperty("customchunks.identity.mods", "").contains("customchunks");
        // Only the Nether type has a ceiling, so the type read by the probe must be the Nether's
        // exactly when the probe counts as a named mod.
        boolean mods = asMod == (named ? Level.NETHER : Level.OVERWORLD) && asModType == named
                && asLibrary == Level.OVERWORLD && outside == Level.OVERWORLD;
        CustomChunks.LOGGER.info("SELFTEST a named mod in the Nether band sees {} (with a roof: {}); this library sees {}; the mod outside a band sees {}: {}",
                asMod.identifier(), asModType, asLibrary.identifier(), outside.identifier(), mods);

        // A named mod asking for the Nether's level by key gets the stack;
        // otherwise it gets the Nether level of its own.
        boolean byKey = DimensionProbe.level(server, Level.NETHER)
                == (named ? level : server.getLevel(Level.NETHER))
                && server.getLevel(Level.NETHER) != level;
        CustomChunks.LOGGER.info("SELFTEST a named mod asking for the Nether's level gets the stack, and this library the Nether of its own: {}", byKey);

        // execute in: a command run in a dimension runs in that dimension's band.
        boolean in;
        try {
            CommandDispatcher<CommandSourceStack> dispatcher =
                    server.getCommands().getDispatcher();
            in = dispatcher.execute("execute positioned 800 " + overworld.toAbsolute(100)
                    + " 800 in minecraft:the_nether if dimension minecraft:the_nether", source) == 1
                    && dispatcher.execute("execute positioned 8 " + netherY
                    + " 8 in minecraft:overworld if dimension minecraft:overworld", source) == 1;
        } catch (CommandSyntaxException error) {
            in = false;
        }
        CustomChunks.LOGGER.info("SELFTEST execute in a dimension runs in its band: {}", in);
        return predicate && command && ticking && mapped && mods && byKey && in;
    }

    private static boolean failsOrZero(
            CommandDispatcher<CommandSourceStack> dispatcher,
            String command, CommandSourceStack source) {
        try {
            // Any syntax or execution error counts as the command not being true.
            return dispatcher.execute(command, source) == 0;
        } catch (CommandSyntaxException error) {
            return true;
        }
    }

    private static String name(BlockState state) {
        return BuiltInRegistries.BLOCK.getKey(state.getBlock()).getPath();
    }

    /**
     * The four most frequent kinds, most frequent first; ties keep the TreeMap's key order,
     * because the sort is stable.
     */
    private static String top(Map<String, Integer> counts) {
        return counts.entrySet().stream()
                .sorted(Map.Entry.<String, Integer>comparingByValue().reversed())
                .limit(4).map(e -> e.getKey() + "=" + e.getValue()).toList().toString();
    }
}
