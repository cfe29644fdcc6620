package codx.client.mixin;

import codx.customchunks.StackLayout;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.chunk.RenderSectionRegion;
import net.minecraft.client.renderer.chunk.SectionCopy;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.CardinalLighting;
import net.minecraft.world.level.dimension.DimensionType;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Gives a meshing region the cardinal lighting of the band it lies in, instead
 * of the lighting of the level's own dimension type.
 */
@Mixin(RenderSectionRegion.class)
public class RenderSectionRegionMixin {
    @Shadow @Final @Mutable private CardinalLighting cardinalLighting;

    /**
     * At TAIL, so the value the constructor assigned from the level's type is overwritten.
     */
    @Inject(method = "<init>", at = @At("TAIL"))
    private void customchunks$bandShading(ClientLevel level, int minSectionX, int minSectionY, int minSectionZ, SectionCopy[] sections, CallbackInfo info) {
        // The band is taken at the bottom of the section above the region's lowest one.
        DimensionType band = StackLayout.typeAt(level, SectionPos.sectionToBlockCoord(minSectionY + 1));
        // For example, minSectionY 3 reads the band at block Y 64. Regions whose probe Y is
        // between bands keep the level's lighting.
        if (band != null) {
            cardinalLighting = band.cardinalLightType().get();
        }
    }
}
