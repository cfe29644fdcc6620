package codx.customchunks.gen;

import codx.customchunks.Band;
import codx.customchunks.Stack;

import it.unimi.dsi.fastutil.shorts.ShortList;

import java.util.Arrays;
import java.util.function.Predicate;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.chunk.UpgradeData;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.ticks.ProtoChunkTicks;

/** Where a band's chunks meet the stacked dimension's. */
public final class BandChunks {

    private BandChunks() {}

    /** A throwaway chunk at band coordinates over the band's slab of the stacked chunk, with the
     * stacked chunk's persisted status. Post-processing it gains goes back through
     * {@link #carryBack(ProtoChunk, ChunkAccess, Band)}. */
    static ProtoChunk scratch(ChunkAccess stacked, Band band, Stack stack) {
        int first = stacked.getSectionIndex(band.minY());
        // Sections are shared with the stacked chunk, but the ticks are fresh and are never
        // carried back.
        LevelChunkSection[] slice = Arrays.copyOfRange(stacked.getSections(), first,
                first + band.height() / 16);
        var scratch = new ProtoChunk(stacked.getPos(), UpgradeData.EMPTY,
                slice, new ProtoChunkTicks<>(),
                new ProtoChunkTicks<>(),
                band.localHeight(), stack.containerFactory(), null);
        // Generation steps that check status see the same stage as the stacked chunk.
        scratch.setPersistedStatus(stacked.getPersistedStatus());
        return scratch;
    }

    /** The top of the given heightmap type within {@code [minY, maxYExclusive)} of an absolute
     * chunk, or {@code minY} if nothing there counts. */
    public static int surface(ChunkAccess chunk, int minY,
                              int maxYExclusive, Heightmap.Types type,
                              int x, int z) {
        // Scanning runs from the top section down and skips all-air sections.
        Predicate<BlockState> counts = type.isOpaque();
        int sx = x & 15;
        int sz = z & 15;
        for (int index = chunk.getSectionIndex(maxYExclusive - 1);
             index >= chunk.getSectionIndex(minY); index--) {
            LevelChunkSection section = chunk.getSection(index);
            if (section.hasOnlyAir()) continue;
            // A section's y shifted left by 4 is its bottom block y.
            int base = chunk.getSectionYFromSectionIndex(index) << 4;
            // The bounds clip the first and last sections to [minY, maxYExclusive). For example,
            // minY 0, maxYExclusive 64 and top stone at 40 give 41.
            for (int y = Math.min(15, maxYExclusive - 1 - base); y >= Math.max(0, minY - base); y--) {
                if (counts.test(section.getBlockState(sx, y, sz)))
                    return base + y + 1;
            }
        }
        return minY;
    }

    /**
     * The band-local height of a column: the frozen value if one was kept for the band, otherwise
     * a scan of the band's slab.
     */
    public static int height(ChunkAccess stacked, Band band, Heightmap.Types type, int x, int z) {
        Integer frozen = BandHeightmaps.frozen(stacked, band, type, x, z);
        if (frozen != null) return frozen;
        Predicate<BlockState> counts = type.isOpaque();
        int first = stacked.getSectionIndex(band.minY());
        int sx = x & 15;
        int sz = z & 15;
        // Sections are read relative to the band's first section. For example, localMinY -64 with
        // a hit in section 5 at y 3 gives -64+80+3+1 = 20.
        for (int i = band.height() / 16 - 1; i >= 0; i--) {
            LevelChunkSection section = stacked.getSection(first + i);
            if (section.hasOnlyAir()) continue;
            for (int y = 15; y >= 0; y--) {
                if (counts.test(section.getBlockState(sx, y, sz)))
                    return band.localMinY() + i * 16 + y + 1;
            }
        }
        return band.localMinY();
    }

    /** Moves the scratch's post-processing marks onto the matching sections of the stacked chunk. */
    static void carryBack(ProtoChunk scratch, ChunkAccess stacked, Band band) {
        // The scratch's section i corresponds to the stacked chunk's section first+i.
        int first = stacked.getSectionIndex(band.minY());
        ShortList[] post = scratch.getPostProcessing();
        for (int i = 0; i < post.length; i++) {
            // Null and empty lists are skipped.
            if (post[i] != null && !post[i].isEmpty())
                stacked.addPackedPostProcess(post[i], first + i);
        }
    }
}
