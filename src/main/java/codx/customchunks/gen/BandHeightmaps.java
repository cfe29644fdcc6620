package codx.customchunks.gen;

import codx.CustomChunks;
import codx.customchunks.Band;

import com.mojang.serialization.Codec;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.IntStream;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.Heightmap;

import org.jspecify.annotations.Nullable;

/**
 * Per-band surface heightmaps of a stacked chunk, frozen from the band's scratch chunk and kept
 * as a persistent attachment. Only WORLD_SURFACE_WG and OCEAN_FLOOR_WG are frozen.
 */
public final class BandHeightmaps {

    /**
     * Only these two types are ever frozen. Every other type is always scanned.
     */
    private static final Heightmap.Types[] FROZEN = {
            Heightmap.Types.WORLD_SURFACE_WG, Heightmap.Types.OCEAN_FLOOR_WG
    };

    private static final Codec<int[]> COLUMNS =
            Codec.INT_STREAM.xmap(IntStream::toArray, Arrays::stream);

    private static final AttachmentType<Map<String, int[]>> ATTACHMENT = AttachmentRegistry.create(
            CustomChunks.id("band_heightmaps"),
            builder -> builder.persistent(Codec.unboundedMap(Codec.STRING, COLUMNS)
                    .xmap(ConcurrentHashMap::new, Map::copyOf)));

    private BandHeightmaps() {}

    /**
     * Calling init loads the class, which registers ATTACHMENT before any chunk reads it.
     */
    public static void init() { /* force class init with the mod */ }

    /** Gives the stacked chunk an empty map to freeze heights into. */
    static void prepare(ChunkAccess stacked) {
        stacked.setAttached(ATTACHMENT, new ConcurrentHashMap<>());
    }

    /** Freezes the scratch's surface heights for the band; does nothing if the chunk was not
     * prepared. */
    static void keep(ChunkAccess stacked, Band band, ChunkAccess scratch) {
        var kept = stacked.getAttached(ATTACHMENT);
        // An unprepared chunk keeps nothing, and its heights are then scanned instead.
        if (kept == null) return;
        for (var type : FROZEN) {
            var columns = new int[256];
            for (int i = 0; i < 256; i++)
                columns[i] = scratch.getHeight(type, i & 15, i >> 4) + 1;
            kept.put(key(band, type), columns);
        }
    }

    static @Nullable Integer frozen(ChunkAccess stacked, Band band, Heightmap.Types type, int x, int z) {
        if (type != Heightmap.Types.WORLD_SURFACE_WG && type != Heightmap.Types.OCEAN_FLOOR_WG) return null;
        var kept = stacked.getAttached(ATTACHMENT);
        int[] columns = kept == null ? null : kept.get(key(band, type));
        return columns == null ? null : columns[((z & 15) << 4) | (x & 15)];
    }

    /** Drops all frozen heights of the chunk. */
    static void release(ChunkAccess stacked) {
        // This drops the heights of every band. Later reads fall back to scanning.
        stacked.removeAttached(ATTACHMENT);
    }

    // Keyed by the band's source dimension and the heightmap type.
    private static String key(Band band, Heightmap.Types type) {
        // Bands are told apart here only by their source dimension.
        return band.source().identifier() + "/" + type.getSerializationKey();
    }
}
