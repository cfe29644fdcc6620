/*
 * Replaces the vanilla sky-light steps with zone-aware versions when the level's stack layout
 * keeps separate skies; with no such layout every hook returns at once and vanilla runs unchanged.
 * Each column keeps, per zone, a lowest source level from the banded sources: cells at or above it
 * hold full sky (15), and cells below it are lit only by spreading. Seeding and node checks write
 * those source cells and queue increases or decreases. The spreading steps then run inside one
 * zone, because vertical moves that change zone are skipped. Light reaching a section edge is also
 * copied into empty sections beneath. The cached zones, the storage casts and the shared
 * mutablePos are the state that all hooks use.
 */
package codx.mixin;

import codx.customchunks.StackLayout;
import codx.customchunks.light.BandedSkyLightSources;
import codx.customchunks.light.BandedSources;
import codx.customchunks.light.SkyZones;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.DataLayer;
import net.minecraft.world.level.lighting.ChunkSkyLightSources;
import net.minecraft.world.level.lighting.LightEngine;
import net.minecraft.world.level.lighting.SkyLightEngine;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Banded sky lighting: the per-chunk column sources ({@link BandedSources}) make
 * {@link #checkNode}/{@link #propagateLightSources} zone-aware, and the
 * increase/decrease BFS is confined to the node's sub-stack by the standard vertical gate
 * plus {@link #customchunks$propagateFromEmptySections}.
 */
@Mixin(SkyLightEngine.class)
public abstract class SkyLightEngineMixin extends LightEngine {
    @Shadow @Final private static long REMOVE_TOP_SKY_SOURCE_ENTRY;
    @Shadow @Final private static long REMOVE_SKY_SOURCE_ENTRY;
    @Shadow @Final private static long ADD_SKY_SOURCE_ENTRY;
    /**
     * Shared scratch position; propagateIncrease sets it right before each state lookup, so no
     * value carries over between uses.
     */
    @Shadow @Final private BlockPos.MutableBlockPos mutablePos;

    /**
     * Mixin classes are never instantiated, so this constructor only satisfies the LightEngine
     * superclass signature.
     */
    protected SkyLightEngineMixin() {
        super(null, null);
    }

    /**
     * Mixin binds this to the target's own method, so the body is never run.
     */
    @Shadow
    private @Nullable ChunkSkyLightSources getChunkSources(int chunkX, int chunkZ) {
        throw new AssertionError();
    }

    /**
     * Stays null while the level has no layout or its skies are not separate, so such levels
     * repeat the layout lookup on every hook call.
     */
    @Unique private @Nullable SkyZones customchunks$zones;

    @Unique
    private @Nullable SkyZones customchunks$zones() {
        if (this.customchunks$zones == null) {
            var layout = StackLayout.of(this.chunkSource.getLevel());
            if (layout != null && layout.separateSkies()) {
                this.customchunks$zones = SkyZones.of(layout);
            }
        }
        return this.customchunks$zones;
    }

    /**
     * The cast requires the storage to implement LayerStorageAccess, or it throws
     * ClassCastException.
     */
    @Unique
    private LayerStorageAccess customchunks$storage() {
        return (LayerStorageAccess) this.storage;
    }

    @Unique
    private SkyStorageAccess customchunks$sky() {
        return (SkyStorageAccess) this.storage;
    }

    /**
     * Returns null when the engine has no sources for that chunk; otherwise it reads the banded
     * view through the BandedSources cast.
     */
    @Unique
    private @Nullable BandedSkyLightSources customchunks$sources(int chunkX, int chunkZ) {
        var sources = this.getChunkSources(chunkX, chunkZ);
        return sources == null ? null : ((BandedSources) sources).customchunks$banded();
    }

    /**
     * The fallback differs per caller: checkNode passes Integer.MAX_VALUE so a column without
     * sources does no source work, and updateSources passes Integer.MIN_VALUE so such a neighbour
     * can never raise the maximum.
     */
    @Unique
    private int customchunks$lowest(int zone, int x, int z, int missing) {
        var sources =
                this.customchunks$sources(
                        SectionPos.blockToSectionCoord(x), SectionPos.blockToSectionCoord(z));
        return sources == null ? missing : sources.lowest(zone, x, z);
    }

    @Inject(method = "checkNode", at = @At("HEAD"), cancellable = true)
    private void customchunks$checkNode(long blockNode, CallbackInfo info) {
        var zones = this.customchunks$zones();
        if (zones == null) {
            return;
        }
        info.cancel();

        int x = BlockPos.getX(blockNode);
        int y = BlockPos.getY(blockNode);
        int z = BlockPos.getZ(blockNode);
        int zone = zones.at(y);
        long sectionNode = SectionPos.blockToSection(blockNode);
        var storage = this.customchunks$storage();

        // When light is off in the section or no sources exist, lowest stays Integer.MAX_VALUE,
        // which skips updateSources and makes y >= lowest false, so the node goes down the
        // below-source branch.
        int lowest =
                storage.customchunks$lightOn(sectionNode)
                        ? this.customchunks$lowest(zone, x, z, Integer.MAX_VALUE)
                        : Integer.MAX_VALUE;
        if (lowest != Integer.MAX_VALUE) {
            this.customchunks$updateSources(zones, zone, x, z, lowest);
        }
        if (storage.customchunks$storing(sectionNode)) {
            // At or above the lowest level the node is itself a full-sky source, so it is queued
            // both to remove its old light and to spread as a source again.
            if (y >= lowest) {
                this.enqueueDecrease(blockNode, REMOVE_SKY_SOURCE_ENTRY);
                this.enqueueIncrease(blockNode, ADD_SKY_SOURCE_ENTRY);
            } else {
                // Below the source level, a lit node is zeroed and its old level is queued for
                // removal in all directions; a dark node is queued with PULL_LIGHT_IN_ENTRY so
                // neighbours can relight it.
                int oldLevel = storage.customchunks$getStored(blockNode);
                if (oldLevel > 0) {
                    storage.customchunks$setStored(blockNode, 0);
                    this.enqueueDecrease(blockNode, LightEngine.QueueEntry.decreaseAllDirections(oldLevel));
                } else {
                    this.enqueueDecrease(blockNode, PULL_LIGHT_IN_ENTRY);
                }
            }
        }
    }

    @Unique
    private void customchunks$updateSources(SkyZones zones, int zone, int x, int z, int lowest) {
        var storage = this.customchunks$storage();
        int sectionX = SectionPos.blockToSectionCoord(x);
        int sectionZ = SectionPos.blockToSectionCoord(z);
        int zoneMin = zones.min(zone);
        // The zone bounds keep both passes below inside the node's own sub-stack.
        int zoneMax = zones.maxExclusive(zone);

        // Clear the sources that now lie below the new lowest level (scan downwards).
        clear:
        for (int sectionY = SectionPos.blockToSectionCoord(lowest - 1);
                lowest > zoneMin
                        && SectionPos.sectionToBlockCoord(sectionY) >= zoneMin
                        && this.customchunks$sky().customchunks$hasDataAtOrBelow(sectionY);
                --sectionY) {
            // The clear pass starts in the section holding lowest - 1 and walks down while the
            // section bottom is at or above zoneMin and storage reports data at or below it; it is
            // skipped entirely when lowest is at the zone floor.
            long sectionNode = SectionPos.asLong(sectionX, sectionY, sectionZ);
            if (storage.customchunks$storing(sectionNode)) {
                int bottom = SectionPos.sectionToBlockCoord(sectionY);
                // The first section starts at lowest - 1, and lower ones start at their top cell;
                // e.g. lowest 40 gives y 39 to 32 in section 2, then 31 to 16 in section 1. The
                // whole pass stops at the first cell not at 15, since the old sources end there.
                for (int y = Math.min(bottom + 15, lowest - 1); y >= bottom; --y) {
                    long blockNode = BlockPos.asLong(x, y, z);
                    if (storage.customchunks$getStored(blockNode) != 15) {
                        break clear;
                    }
                    storage.customchunks$setStored(blockNode, 0);
                    // Only the cell right under the new lowest gets the top-source removal entry;
                    // the cells beneath it get the plain one.
                    this.enqueueDecrease(blockNode, y == lowest - 1 ? REMOVE_TOP_SKY_SOURCE_ENTRY : REMOVE_SKY_SOURCE_ENTRY);
                }
            }
        }

        // Raise the sources back up to full brightness from the new lowest level.
        int neighbours = Math.max(
                Math.max(this.customchunks$lowest(zone, x - 1, z, Integer.MIN_VALUE), this.customchunks$lowest(zone, x + 1, z, Integer.MIN_VALUE)),
                Math.max(this.customchunks$lowest(zone, x, z - 1, Integer.MIN_VALUE), this.customchunks$lowest(zone, x, z + 1, Integer.MIN_VALUE)));
        // neighbours is the highest lowest level of the four horizontal columns in this zone;
        // cells under it are exposed sideways. start clamps the raise to the zone floor.
        int start = Math.max(lowest, zoneMin);
        for (int sectionY = SectionPos.blockToSectionCoord(start);
                SectionPos.sectionToBlockCoord(sectionY) < zoneMax;
                ++sectionY) {
            long sectionNode = SectionPos.asLong(sectionX, sectionY, sectionZ);
            if (storage.customchunks$storing(sectionNode)) {
                int bottom = SectionPos.sectionToBlockCoord(sectionY);
                // The pass walks upward from start through each stored section, e.g. start 40
                // covers y 40 to 47 of section 2. It returns at the first cell already at 15,
                // because the cells above it are taken to be sources already.
                for (int y = Math.max(bottom, start); y <= bottom + 15; ++y) {
                    long blockNode = BlockPos.asLong(x, y, z);
                    if (storage.customchunks$getStored(blockNode) == 15) {
                        return;
                    }
                    storage.customchunks$setStored(blockNode, 15);
                    // Only side-exposed cells and the lowest cell need queuing; the other full
                    // cells sit between full cells and have nothing to spread.
                    if (y < neighbours || y == lowest) {
                        this.enqueueIncrease(blockNode, ADD_SKY_SOURCE_ENTRY);
                    }
                }
            }
        }
    }

    @Inject(method = "propagateIncrease", at = @At("HEAD"), cancellable = true)
    private void customchunks$propagateIncrease(long fromNode, long increaseData, int fromLevel, CallbackInfo info) {
        var zones = this.customchunks$zones();
        if (zones == null) {
            return;
        }
        info.cancel();

        var storage = this.customchunks$storage();
        int fromZone = zones.at(BlockPos.getY(fromNode));
        // Computed once per node and nonzero only for nodes on a section's bottom layer and
        // horizontal edge, so most calls skip the copy into empty sections.
        int emptySectionsBelow = this.customchunks$emptySectionsBelow(zones, fromNode);
        BlockState fromState = null;
        for (var direction : PROPAGATION_DIRECTIONS) {
            if (!LightEngine.QueueEntry.shouldPropagateInDirection(increaseData, direction)) {
                continue;
            }
            long toNode = BlockPos.offset(fromNode, direction);
            // Zones depend only on y, so horizontal steps never leave the zone; vertical steps
            // into another zone are dropped to keep the sub-stacks apart.
            if (direction.getAxis() == Direction.Axis.Y && zones.at(BlockPos.getY(toNode)) != fromZone) {
                continue;
            }
            if (!storage.customchunks$storing(SectionPos.blockToSection(toNode))) {
                continue;
            }
            int toLevel = storage.customchunks$getStored(toNode);
            // The cheap level test runs before the block state is loaded; e.g. fromLevel 10 into a
            // cell at 4 through opacity 2 gives 8, which is stored because 8 > 4.
            if (fromLevel - 1 > toLevel) {
                this.mutablePos.set(toNode);
                BlockState toState = this.getState(this.mutablePos);
                int newToLevel = fromLevel - this.getOpacity(toState);
                if (newToLevel > toLevel) {
                    // The source state is loaded at most once per call, and as air when the entry
                    // is flagged as coming from an empty shape.
                    if (fromState == null) {
                        fromState =
                                LightEngine.QueueEntry.isFromEmptyShape(increaseData)
                                        ? Blocks.AIR.defaultBlockState()
                                        : this.getState(this.mutablePos.set(fromNode));
                    }
                    if (!shapeOccludes(fromState, toState, direction)) {
                        storage.customchunks$setStored(toNode, newToLevel);
                        // A level of 1 cannot spread to any further cell, so it is stored but not
                        // queued.
                        if (newToLevel > 1) {
                            this.enqueueIncrease(
                                    toNode,
                                    LightEngine.QueueEntry.increaseSkipOneDirection(
                                            newToLevel, isEmptyShape(toState), direction.getOpposite()));
                        }
                        // After storing, the same level is copied down through the empty sections
                        // the step may have crossed into.
                        this.customchunks$propagateFromEmptySections(toNode, direction, newToLevel, true, emptySectionsBelow);
                    }
                }
            }
        }
    }

    @Inject(method = "propagateDecrease", at = @At("HEAD"), cancellable = true)
    private void customchunks$propagateDecrease(long fromNode, long decreaseData, CallbackInfo info) {
        var zones = this.customchunks$zones();
        if (zones == null) {
            return;
        }
        info.cancel();

        var storage = this.customchunks$storage();
        int fromZone = zones.at(BlockPos.getY(fromNode));
        int emptySectionsBelow = this.customchunks$emptySectionsBelow(zones, fromNode);
        int oldFromLevel = LightEngine.QueueEntry.getFromLevel(decreaseData);
        for (var direction : PROPAGATION_DIRECTIONS) {
            if (!LightEngine.QueueEntry.shouldPropagateInDirection(decreaseData, direction)) {
                continue;
            }
            long toNode = BlockPos.offset(fromNode, direction);
            if (direction.getAxis() == Direction.Axis.Y && zones.at(BlockPos.getY(toNode)) != fromZone) {
                continue;
            }
            if (!storage.customchunks$storing(SectionPos.blockToSection(toNode))) {
                continue;
            }
            int toLevel = storage.customchunks$getStored(toNode);
            // A neighbour at or below oldFromLevel - 1 may have been lit from this node, so it is
            // cleared and its removal spreads on. A brighter neighbour has its own source, so it
            // is queued to spread back toward the cleared node.
            if (toLevel != 0) {
                if (toLevel <= oldFromLevel - 1) {
                    storage.customchunks$setStored(toNode, 0);
                    this.enqueueDecrease(
                            toNode, LightEngine.QueueEntry.decreaseSkipOneDirection(toLevel, direction.getOpposite()));
                    this.customchunks$propagateFromEmptySections(toNode, direction, toLevel, false, emptySectionsBelow);
                } else {
                    this.enqueueIncrease(
                            toNode, LightEngine.QueueEntry.increaseOnlyOneDirection(toLevel, false, direction.getOpposite()));
                }
            }
        }
    }

    /** Counts the empty sky sections right under this node's section, capped at the zone floor. */
    @Unique
    private int customchunks$emptySectionsBelow(SkyZones zones, long blockNode) {
        // Only a node on its section's bottom layer can sit directly above the sections being
        // counted.
        int y = BlockPos.getY(blockNode);
        if (SectionPos.sectionRelative(y) != 0) {
            return 0;
        }
        int localX = SectionPos.sectionRelative(BlockPos.getX(blockNode));
        int localZ = SectionPos.sectionRelative(BlockPos.getZ(blockNode));
        // The node passes if it lies on any horizontal edge of its section; only interior nodes
        // return 0.
        if (localX != 0 && localX != 15 && localZ != 0 && localZ != 15) {
            return 0;
        }
        int sectionX = SectionPos.blockToSectionCoord(BlockPos.getX(blockNode));
        int sectionY = SectionPos.blockToSectionCoord(y);
        int sectionZ = SectionPos.blockToSectionCoord(BlockPos.getZ(blockNode));
        int zoneBottomSection = SectionPos.blockToSectionCoord(zones.min(zones.at(y)));
        int empty = 0;
        // The count covers consecutive unstored sections below, stopping at the zone's bottom
        // section or where storage reports no data at or below; e.g. y 64 in section 4 with
        // sections 3 and 2 unstored and 1 stored gives 2.
        while (sectionY - empty - 1 >= zoneBottomSection
                && !this.customchunks$storage().customchunks$storing(SectionPos.asLong(sectionX, sectionY - empty - 1, sectionZ))
                && this.customchunks$sky().customchunks$hasDataAtOrBelow(sectionY - empty - 1)) {
            ++empty;
        }
        return empty;
    }

    /**
     * Mirror of the vanilla cross-section propagation, inside the node's own banded storage
     * (see {@link #customchunks$propagateIncrease}).
     */
    @Unique
    private void customchunks$propagateFromEmptySections(long toNode, Direction direction, int toLevel, boolean increase, int emptySectionsBelow) {
        // Nothing is copied unless the source node had empty sections beneath it.
        if (emptySectionsBelow == 0) {
            return;
        }
        int x = BlockPos.getX(toNode);
        int z = BlockPos.getZ(toNode);
        int localX = SectionPos.sectionRelative(x);
        int localZ = SectionPos.sectionRelative(z);
        // A step crossed into a neighbouring section when it landed on the far edge, e.g. moving
        // north (toward lower z) onto localZ 15.
        boolean crossed = switch (direction) {
            case NORTH -> localZ == 15;
            case SOUTH -> localZ == 0;
            case WEST -> localX == 15;
            case EAST -> localX == 0;
            default -> false;
        };
        if (!crossed) {
            return;
        }
        var storage = this.customchunks$storage();
        int sectionX = SectionPos.blockToSectionCoord(x);
        int sectionZ = SectionPos.blockToSectionCoord(z);
        // The walk starts one section below the target and covers emptySectionsBelow sections;
        // e.g. a target at y 64 with a count of 2 covers sections 3 and 2.
        int sectionY = SectionPos.blockToSectionCoord(BlockPos.getY(toNode)) - 1;
        int bottomSectionY = sectionY - emptySectionsBelow + 1;
        while (sectionY >= bottomSectionY) {
            long sectionNode = SectionPos.asLong(sectionX, sectionY, sectionZ);
            // Each stored section in the target column gets every cell of its x,z column set to
            // the same level and queued as an empty-shape increase, or zeroed and queued for
            // removal on a decrease.
            if (storage.customchunks$storing(sectionNode)) {
                int sectionMinY = SectionPos.sectionToBlockCoord(sectionY);
                for (int localY = 15; localY >= 0; --localY) {
                    long blockNode = BlockPos.asLong(x, sectionMinY + localY, z);
                    if (increase) {
                        storage.customchunks$setStored(blockNode, toLevel);
                        if (toLevel > 1) {
                            this.enqueueIncrease(
                                    blockNode, LightEngine.QueueEntry.increaseSkipOneDirection(toLevel, true, direction.getOpposite()));
                        }
                    } else {
                        storage.customchunks$setStored(blockNode, 0);
                        this.enqueueDecrease(
                                blockNode, LightEngine.QueueEntry.decreaseSkipOneDirection(toLevel, direction.getOpposite()));
                    }
                }
            }
            --sectionY;
        }
    }

    /** Fill the empty sky-zone sections of an enabled chunk with full sky, down to the zone's highest lowest source. */
    @Inject(method = "setLightEnabled", at = @At("HEAD"), cancellable = true)
    private void customchunks$setLightEnabled(ChunkPos pos, boolean enable, CallbackInfo info) {
        var zones = this.customchunks$zones();
        if (zones == null) {
            return;
        }
        info.cancel();
        // Calls the LightEngine version directly, which bypasses the SkyLightEngine override. A
        // disabling call stops after that step.
        super.setLightEnabled(pos, enable);
        if (!enable) {
            return;
        }

        var sources = this.customchunks$sources(pos.x(), pos.z());
        long zeroNode = SectionPos.getZeroNode(pos.x(), pos.z());
        var sky = this.customchunks$sky();
        // The walk starts one section below the column's top section and goes down to the
        // storage's bottom section.
        for (int sectionY = sky.customchunks$topSectionY(zeroNode) - 1;
                sectionY >= sky.customchunks$bottomSectionY();
                --sectionY) {
            int sectionMinY = SectionPos.sectionToBlockCoord(sectionY);
            int zone = zones.at(sectionMinY);
            // With no sources, the zone floor is used, so every section of a sky zone qualifies.
            int highestLowest = sources == null ? zones.min(zone) : sources.highestLowest(zone);
            if (zones.hasSky(zone) && sectionMinY >= highestLowest) {
                var data = this.customchunks$storage().customchunks$dataToWrite(SectionPos.asLong(pos.x(), sectionY, pos.z()));
                // Only empty layers are filled, so layers that already hold light keep their
                // values.
                if (data != null && data.isEmpty()) {
                    data.fill(15);
                }
            }
        }
    }

    /** Seed full sky light from the banded sources and queue each column's lowest level and exposed sides. */
    @Inject(method = "propagateLightSources", at = @At("HEAD"), cancellable = true)
    private void customchunks$propagateLightSources(ChunkPos pos, CallbackInfo info) {
        var zones = this.customchunks$zones();
        if (zones == null) {
            return;
        }
        info.cancel();

        long zeroNode = SectionPos.getZeroNode(pos.x(), pos.z());
        var storage = this.customchunks$storage();
        var sky = this.customchunks$sky();
        // The column is marked light-enabled before seeding, so later checkNode calls see light on
        // in these sections.
        storage.customchunks$setLightEnabled(zeroNode, true);
        var sources = this.customchunks$sources(pos.x(), pos.z());
        // The four neighbouring chunks' sources supply the lowest levels just across each chunk
        // border.
        var north = this.customchunks$sources(pos.x(), pos.z() - 1);
        var south = this.customchunks$sources(pos.x(), pos.z() + 1);
        var west = this.customchunks$sources(pos.x() - 1, pos.z());
        var east = this.customchunks$sources(pos.x() + 1, pos.z());
        int sectionMinX = SectionPos.sectionToBlockCoord(pos.x());
        int sectionMinZ = SectionPos.sectionToBlockCoord(pos.z());

        for (int sectionY = sky.customchunks$topSectionY(zeroNode) - 1;
                sectionY >= sky.customchunks$bottomSectionY();
                --sectionY) {
            int sectionMinY = SectionPos.sectionToBlockCoord(sectionY);
            int sectionMaxY = sectionMinY + 15;
            int zone = zones.at(sectionMinY);
            if (!zones.hasSky(zone)) {
                continue;
            }
            var data = storage.customchunks$dataToWrite(SectionPos.asLong(pos.x(), sectionY, pos.z()));
            if (data == null) {
                continue;
            }
            for (int z = 0; z < 16; ++z) {
                for (int x = 0; x < 16; ++x) {
                    int lowest = sources == null ? zones.min(zone) : sources.lowest(zone, x, z);
                    // Nothing in this section is at or above the column's source level.
                    if (lowest > sectionMaxY) {
                        continue; // the plateau doesn't reach this section
                    }
                    // At a chunk edge the lowest level is read from the facing column of the
                    // neighbouring chunk, e.g. z 0 reads the north chunk at z 15. When there are
                    // no sources, the zone floor is used, so no sideways emission is ever flagged
                    // toward that side.
                    int northLowest = z == 0 ? lowest(north, zones, zone, x, 15) : lowest(sources, zones, zone, x, z - 1);
                    int southLowest = z == 15 ? lowest(south, zones, zone, x, 0) : lowest(sources, zones, zone, x, z + 1);
                    int westLowest = x == 0 ? lowest(west, zones, zone, 15, z) : lowest(sources, zones, zone, x - 1, z);
                    int eastLowest = x == 15 ? lowest(east, zones, zone, 0, z) : lowest(sources, zones, zone, x + 1, z);
                    int neighbours = Math.max(Math.max(northLowest, southLowest), Math.max(westLowest, eastLowest));
                    // Fills from the section top down to the lower of the section bottom and
                    // lowest; e.g. a section spanning 32 to 47 with lowest 40 sets y 47 to 40 to
                    // 15.
                    for (int y = sectionMaxY; y >= Math.max(sectionMinY, lowest); --y) {
                        data.set(x, SectionPos.sectionRelative(y), z, 15);
                        // Downward spread is flagged only at the lowest cell above the zone floor,
                        // and each side only where y is below that neighbour's lowest level.
                        if (y == lowest || y < neighbours) {
                            this.enqueueIncrease(
                                    BlockPos.asLong(sectionMinX + x, y, sectionMinZ + z),
                                    LightEngine.QueueEntry.increaseSkySourceInDirections(
                                            y == lowest && y > zones.min(zone),
                                            y < northLowest,
                                            y < southLowest,
                                            y < westLowest,
                                            y < eastLowest));
                        }
                    }
                }
            }
        }
    }

    /**
     * Uses the same zone-floor fallback as the edge reads above, so chunks without sources count
     * as open down to the floor.
     */
    @Unique
    private static int lowest(@Nullable BandedSkyLightSources sources, SkyZones zones, int zone, int x, int z) {
        return sources == null ? zones.min(zone) : sources.lowest(zone, x, z);
    }
}
