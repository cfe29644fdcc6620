/*
 * Overrides the default heightmap lookup for real levels that have a stack layout, answering with
 * the surface of the band holding the queried Y instead of the whole column's surface. X and Z
 * pass through unchanged; only the height is recomputed from the loaded chunk's blocks, limited to
 * that band's range.
 */
package codx.mixin;

import codx.customchunks.StackLayout;
import codx.customchunks.gen.BandChunks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.CommonLevelAccessor;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Points surface-anchored effects at the querier's own band. */
@Mixin(CommonLevelAccessor.class)
public interface CommonLevelAccessorMixin {
    @Inject(method = "getHeightmapPos", at = @At("HEAD"), cancellable = true)
    private void customchunks$bandSurface(Heightmap.Types type, BlockPos pos,
                                          CallbackInfoReturnable<BlockPos> info) {
        // Other accessors, such as generation regions, are not a Level and keep vanilla behavior.
        if (!(this instanceof Level level)) return;
        StackLayout layout = StackLayout.of(level);
        StackLayout.Layer layer = layout == null ? null : layout.layerAt(pos.getY());
        // Outside a band or in an unloaded chunk, vanilla answers.
        if (layer == null || !level.hasChunk(SectionPos.blockToSectionCoord(pos.getX()),
                SectionPos.blockToSectionCoord(pos.getZ()))) return;
        // Chunk coordinates are block coordinates shifted right by four, so x = 20, z = -5 selects
        // chunk (1, -1); the band's lower bound is inclusive and its upper bound exclusive.
        int y = BandChunks.surface(level.getChunk(
                SectionPos.blockToSectionCoord(pos.getX()), SectionPos.blockToSectionCoord(pos.getZ())),
                layer.minY(), layer.maxYExclusive(), type, pos.getX(), pos.getZ());
        info.setReturnValue(new BlockPos(pos.getX(), y, pos.getZ()));
    }
}
