/*
 * Attaches an optional banded replacement to each chunk's sky light source tracker and, when it
 * exists, diverts filling, per-block updates and both height queries to it instead of the vanilla
 * bodies. The replacement is created once, at the end of construction, and is not reassigned in
 * this class, so a tracker behaves either fully banded or fully vanilla for its lifetime. Other
 * code reaches the replacement through the BandedSources interface implemented here.
 */
package codx.mixin;

import codx.customchunks.StackLayout;
import codx.customchunks.light.BandedSkyLightSources;
import codx.customchunks.light.BandedSources;
import codx.customchunks.light.SkyZones;

import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.lighting.ChunkSkyLightSources;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Splits each chunk column's sky occlusion into one per sky zone. */
@Mixin(ChunkSkyLightSources.class)
public class ChunkSkyLightSourcesMixin implements BandedSources {
    /**
     * Null means vanilla behavior; it is set only in the constructor hook.
     */
    @Unique
    private @Nullable BandedSkyLightSources customchunks$banded;

    /** Only chunks covering the whole stack split; partial columns keep vanilla. */
    @Inject(method = "<init>", at = @At("RETURN"))
    private void customchunks$band(LevelHeightAccessor level, CallbackInfo info) {
        StackLayout layout = StackLayout.of(level);
        // Example: a layout starting at -64 and 384 tall, seen through a chunk that also starts at
        // -64 and is 384 tall, splits; any difference in start or height returns early and keeps
        // vanilla.
        if (layout == null || !layout.separateSkies()
                || layout.minY() != level.getMinY() || layout.height() != level.getHeight()) return;
        customchunks$banded = new BandedSkyLightSources(SkyZones.of(layout));
    }

    @Override
    public @Nullable BandedSkyLightSources customchunks$banded() {
        return customchunks$banded;
    }

    @Inject(method = "fillFrom", at = @At("HEAD"), cancellable = true)
    private void customchunks$fillFrom(ChunkAccess chunk, CallbackInfo info) {
        if (customchunks$banded != null) {
            customchunks$banded.fillFrom(chunk);
            // Cancelling skips vanilla's fill, so the vanilla column data is not computed
            // alongside the banded one.
            info.cancel();
        }
    }

    @Inject(method = "update", at = @At("HEAD"), cancellable = true)
    private void customchunks$update(BlockGetter level, int x, int y, int z,
                                     CallbackInfoReturnable<Boolean> info) {
        // Setting a return value on a cancellable callback also cancels it, so the vanilla update
        // never runs for banded trackers.
        if (customchunks$banded != null) info.setReturnValue(customchunks$banded.update(level, x, y, z));
    }

    @Inject(method = "getLowestSourceY", at = @At("HEAD"), cancellable = true)
    private void customchunks$lowest(int x, int z, CallbackInfoReturnable<Integer> info) {
        // Vanilla callers pass only x and z, so the banded lookup gets a fixed first argument of
        // 0; the highest-lowest query below uses the same 0.
        if (customchunks$banded != null) info.setReturnValue(customchunks$banded.lowest(0, x, z));
    }

    @Inject(method = "getHighestLowestSourceY", at = @At("HEAD"), cancellable = true)
    private void customchunks$highest(CallbackInfoReturnable<Integer> info) {
        if (customchunks$banded != null) info.setReturnValue(customchunks$banded.highestLowest(0));
    }
}
