package codx.client.mixin;

import codx.customchunks.StackLayout;
import codx.customchunks.gen.BandChunks;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.WeatherEffectRenderer;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.levelgen.Heightmap;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Weather columns read the heightmap of the whole column, which in a stacked
 * dimension is the top of the highest band. While the camera is inside a band,
 * the surface is instead read from the loaded chunk within that band's Y range.
 */
@Mixin(WeatherEffectRenderer.class)
public class WeatherEffectRendererMixin {
    /**
     * method = "*" wraps every ClientLevel.getHeight call in this class, not just one method.
     */
    @WrapOperation(
            method = "*",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/multiplayer/ClientLevel;getHeight(Lnet/minecraft/world/level/levelgen/Heightmap$Types;II)I")
    )
    private int customchunks$bandSurface(ClientLevel level, Heightmap.Types type, int x, int z, Operation<Integer> original) {
        // The band the camera is in.
        StackLayout layout = StackLayout.of(level);
        Camera camera = Minecraft.getInstance().gameRenderer.mainCamera();
        // floor rather than a cast, so camera Y -0.5 maps to -1 and not 0.
        StackLayout.Layer layer = layout == null ? null : layout.layerAt((int) Math.floor(camera.position().y));
        // Outside a band, in a level that is not stacked, or over an unloaded chunk, the
        // whole-column heightmap is used.
        if (layer == null || !level.hasChunk(SectionPos.blockToSectionCoord(x), SectionPos.blockToSectionCoord(z))) {
            return original.call(level, type, x, z);
        }
        // blockToSectionCoord is x >> 4, so x = -1 falls in chunk -1. The surface is searched only
        // within [minY, maxYExclusive).
        return BandChunks.surface(level.getChunk(SectionPos.blockToSectionCoord(x), SectionPos.blockToSectionCoord(z)),
                layer.minY(), layer.maxYExclusive(), type, x, z);
    }
}
