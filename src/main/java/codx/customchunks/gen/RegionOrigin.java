package codx.customchunks.gen;

import net.minecraft.server.level.GenerationChunkHolder;
import net.minecraft.util.StaticCache2D;
import net.minecraft.world.level.chunk.status.ChunkStep;

/** Exposes a region's construction state so per-band regions can be built from the stacked region. */
public interface RegionOrigin {
    /**
     * BandRegion casts the stacked region to this type, so every region it wraps must implement
     * it.
     */
    StaticCache2D<GenerationChunkHolder> customchunks$holders();

    ChunkStep customchunks$step();
}
