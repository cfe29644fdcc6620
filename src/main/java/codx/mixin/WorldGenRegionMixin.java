/*
 * Records the chunk holders and generation step passed to each world-generation region's
 * constructor, so code holding the region as a RegionOrigin can read them back. Both fields are
 * set once the constructor returns, and this class never changes them afterwards.
 */
package codx.mixin;

import codx.customchunks.gen.RegionOrigin;

import net.minecraft.server.level.GenerationChunkHolder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.util.StaticCache2D;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStep;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(WorldGenRegion.class)
public class WorldGenRegionMixin implements RegionOrigin {

    @Unique private StaticCache2D<GenerationChunkHolder> customchunks$holders;
    @Unique private ChunkStep customchunks$step;

    /**
     * The values are kept by reference, so the getters hand back the same cache and step objects
     * the region was built with.
     */
    @Inject(method = "<init>", at = @At("RETURN"))
    private void customchunks$remember(
        ServerLevel level,
        StaticCache2D<GenerationChunkHolder> holders,
        ChunkStep step,
        ChunkAccess center,
        CallbackInfo info
    ) {
        customchunks$holders = holders;
        customchunks$step = step;
    }

    @Override
    public StaticCache2D<GenerationChunkHolder> customchunks$holders() {
        return customchunks$holders;
    }

    @Override
    public ChunkStep customchunks$step() {
        return customchunks$step;
    }
}
