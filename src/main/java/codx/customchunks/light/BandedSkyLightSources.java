package codx.customchunks.light;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.lighting.LightEngine;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Per-zone sky-light occlusion floors for one chunk: for each column, the lowest y in the zone that still sees the
 * zone's sky. Zones without sky keep their exclusive top as the floor.
 */
public final class BandedSkyLightSources {
    private final SkyZones zones;
    /** Per zone, by (x | z * 16). */
    private final int[] lowest;
    /**
     * Reused by every update call, so concurrent updates on one instance share it.
     */
    private final BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

    public BandedSkyLightSources(SkyZones zones) {
        this.zones = zones;
        lowest = new int[zones.count() * 256];

        for (int zone = 0; zone < zones.count(); zone++) {
            // Sky zones start fully open, with the floor at their bottom. Skyless zones start with
            // the floor at their exclusive top, so no span is sky-lit.
            Arrays.fill(lowest, zone * 256, zone * 256 + 256, zones.hasSky(zone) ? zones.min(zone) : zones.maxExclusive(zone));
        }
    }

    public SkyZones zones() {
        return zones;
    }

    /** Recompute every column's floor from the chunk's blocks. */
    public void fillFrom(ChunkAccess chunk) {
        for (int zone = 0; zone < zones.count(); zone++) {
            for (int i = 0; i < 256; i++) {
                // i & 15 is x and i >> 4 is z, matching the index layout.
                lowest[zone * 256 + i] = zones.hasSky(zone) ? scan(chunk, zone, i & 15, i >> 4) : zones.maxExclusive(zone);
            }
        }
    }

    /** From the zone's top down to its floor; air-only sections are skipped whole. */
    private int scan(ChunkAccess chunk, int zone, int x, int z) {
        // The zone's top is treated as open sky above its highest block.
        BlockState above = Blocks.AIR.defaultBlockState();
        int y = zones.maxExclusive(zone) - 1;

        while (y >= zones.min(zone)) {
            LevelChunkSection section = chunk.getSection(chunk.getSectionIndex(y));

            if (section.hasOnlyAir()) {
                above = Blocks.AIR.defaultBlockState();
                // Rounds down to the section base, then steps into the section below. Example: 37
                // gives 31, and -5 gives -17.
                y = (y & ~15) - 1;
                continue;
            }

            BlockState below = section.getBlockState(x, y & 15, z);

            if (occluded(above, below)) {
                // The floor is one above the occluding block; the occluder itself is not sky-lit.
                return y + 1;
            }

            above = below;
            y--;
        }

        // Nothing in the column occludes, so the whole zone column sees the sky.
        return zones.min(zone);
    }

    /**
     * The block at (x, y, z) changed; rescan its column within the zone. Returns whether the floor moved.
     */
    public boolean update(BlockGetter chunk, int x, int y, int z) {
        int zone = zones.at(y);

        if (!zones.hasSky(zone)) {
            return false;
        }

        // x and z are used unmasked here and in the block read, so they must be 0..15.
        int index = zone * 256 + z * 16 + x;
        int old = lowest[index];

        // A change below the current floor cannot move it.
        if (y + 1 < old) {
            return false;
        }

        BlockState above = Blocks.AIR.defaultBlockState();
        int found = zones.min(zone);

        // Unlike scan, this reads every Y from the top of the zone, with no air-section skip.
        for (int at = zones.maxExclusive(zone) - 1; at >= zones.min(zone); at--) {
            BlockState below = chunk.getBlockState(pos.set(x, at, z));

            if (occluded(above, below)) {
                found = at + 1;
                break;
            }

            above = below;
        }

        lowest[index] = found;
        return found != old;
    }

    public int lowestAt(int x, int y, int z) {
        return lowest(zones.at(y), x, z);
    }

    public int lowest(int zone, int x, int z) {
        // Masking lets callers pass world X and Z.
        return lowest[zone * 256 + (z & 15) * 16 + (x & 15)];
    }

    /** The highest floor in the zone. */
    public int highestLowest(int zone) {
        // Every zone has 256 entries, so this never stays at MIN_VALUE for a valid zone.
        int highest = Integer.MIN_VALUE;

        for (int i = zone * 256; i < zone * 256 + 256; i++) {
            highest = Math.max(highest, lowest[i]);
        }

        return highest;
    }

    /** Whether sky light coming down through {@code above} is stopped by {@code below}. */
    private static boolean occluded(BlockState above, BlockState below) {
        // Any nonzero dampening stops sky light outright; otherwise the facing shapes decide.
        if (below.getLightDampening() != 0) {
            return true;
        }

        VoxelShape top = LightEngine.getOcclusionShape(above, Direction.DOWN);
        VoxelShape bottom = LightEngine.getOcclusionShape(below, Direction.UP);
        return Shapes.faceShapeOccludes(top, bottom);
    }
}
