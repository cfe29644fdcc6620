package codx.customchunks;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.RandomState;

/**
 * One dimension's slice of a stack. Absolute Y is where the band sits in the
 * stack; local Y is the band's own coordinates, offset from absolute by {@code shift}.
 */
public record Band(
        ResourceKey<Level> source,
        ChunkGenerator generator,
        DimensionType type,
        RandomState randomState,
        ChunkGeneratorStructureState structureState,
        int height,
        int shift
) {
    /** The lowest Y in the band's own coordinates. */
    public int localMinY() {
        return type.minY();
    }

    /** The lowest absolute Y this band answers at. */
    public int minY() {
        // For example, type minY -64 with shift 384 gives minY 320. With height 384, maxYExclusive
        // is 704.
        return type.minY() + shift;
    }

    public int maxYExclusive() {
        return minY() + height;
    }

    /**
     * Half-open range, so a band starting at the previous band's maxYExclusive never shares a Y
     * with it.
     */
    public boolean contains(int absoluteY) {
        return absoluteY >= minY() && absoluteY < maxYExclusive();
    }

    /** Absolute Y in this band, as this band's own generator and storage name it. */
    public int toLocal(int absoluteY) {
        // Inverse of toAbsolute: toAbsolute(toLocal(y)) == y.
        return absoluteY - shift;
    }

    public int toAbsolute(int localY) {
        return localY + shift;
    }

    /** This band's height range in its own coordinates. */
    public LevelHeightAccessor localHeight() {
        // Uses the band's height, not the dimension type's.
        return LevelHeightAccessor.create(type.minY(), height);
    }
}
