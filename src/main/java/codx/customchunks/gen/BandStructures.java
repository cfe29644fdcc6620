package codx.customchunks.gen;

import codx.customchunks.Band;
import codx.mixin.PoolElementStructurePieceAccess;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.levelgen.structure.PoolElementStructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.pieces.PiecesContainer;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pools.JigsawJunction;

import org.jspecify.annotations.Nullable;

/** Band-local structure starts: each band gets its own copy of an absolute start that lies in it, shifted to the band's local
 coordinates and cached per start and band.
*/

public final class BandStructures {
    /**
     * Inner maps are identity-keyed by band. All access is guarded by synchronizing on this map.
     */
    private static final Map<StructureStart, Map<Band, StructureStart>> LOCAL = new WeakHashMap<>(); // weak keys: entries go with their starts

    private BandStructures() {
    }

    /**
     * Mutates the given start's pieces, so only pass a start nothing else holds; copy() passes a
     * freshly loaded one.
     */
    static StructureStart moved(StructureStart start, int dy) { // moves the pieces in place
        for (var piece : start.getPieces()) {
            piece.move(0, dy, 0);
            if (piece instanceof PoolElementStructurePiece pool) {
                // jigsaw junctions carry their own ground y
                List<JigsawJunction> junctions = ((PoolElementStructurePieceAccess) pool).customchunks$junctions();
                // The junction list is rebuilt and written back through the accessor, so it must
                // be mutable. Only the source ground y moves.
                List<JigsawJunction> moved = new ArrayList<>(junctions.size());
                for (var junction : junctions) {
                    moved.add(new JigsawJunction(junction.getSourceX(), junction.getSourceGroundY() + dy, junction.getSourceZ(), junction.getDeltaY(), junction.getDestProjection()));
                }
                junctions.clear();
                junctions.addAll(moved);
            }
        }
        // a fresh start around the moved pieces
        return new StructureStart(start.getStructure(), start.getChunkPos(), start.getReferences(), new PiecesContainer(start.getPieces()));
    }

    static boolean inBand(StructureStart start, Band band) {
        // the bounding box's vertical midpoint decides the band
        var box = start.getBoundingBox();
        // + binds tighter than >>, so this is the floored midpoint: minY 60 and maxY 71 give 65.
        return band.contains(box.minY() + box.maxY() >> 1);
    }

    /** Band-local copy of an absolute start: the cached copy for valid starts in the band, null for valid starts outside it,
     and the given start unchanged when it is null or invalid. */
    static @Nullable StructureStart local(@Nullable StructureStart absolute, Band band, ServerLevel level) {
        if (absolute == null || !absolute.isValid()) return absolute;
        if (!inBand(absolute, band)) return null;
        // WeakHashMap is not thread-safe. The copy is made while holding the lock, so each start
        // and band pair is copied once.
        synchronized (LOCAL) {
            return LOCAL.computeIfAbsent(absolute, s -> new IdentityHashMap<>())
                .computeIfAbsent(band, b -> copy(absolute, -b.shift(), level));
        }
    }

    /** Deep-copies a start through an NBT round-trip and shifts the copy by dy; returns the original if the copy can't be loaded. */
    static StructureStart copy(StructureStart start, int dy, ServerLevel level) {
        var ctx = StructurePieceSerializationContext.fromLevel(level);
        var tag = start.createTag(ctx, start.getChunkPos());
        var copy = StructureStart.loadStaticStart(ctx, tag, level.getSeed());
        return copy == null ? start : moved(copy, dy);
    }
}
