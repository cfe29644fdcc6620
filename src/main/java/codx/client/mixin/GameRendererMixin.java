/*
 * Runs at the head of each GameRenderer tick and chooses a cardinal lighting type from the
 * camera's eye height. The type last pushed into the renderer's Lighting is cached in one field,
 * and Lighting.updateLevel is called only when the new type is a different object from the cached
 * one.
 */
package codx.client.mixin;

import codx.customchunks.StackLayout;

import com.mojang.blaze3d.platform.Lighting;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.world.level.CardinalLighting;
import net.minecraft.world.level.dimension.DimensionType;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Uses the cardinal lighting of the band the camera's eye is in, falling back to
 * the level's own dimension type, and updates the lighting only when it changes.
 */
@Mixin(GameRenderer.class)
public class GameRendererMixin {
    @Shadow @Final private Lighting lighting;

    /**
     * This holds the type most recently passed to lighting.updateLevel and starts as null.
     */
    @Unique private CardinalLighting.@Nullable Type customchunks$shading;

    @Inject(method = "tick", at = @At("HEAD"))
    private void customchunks$bandShading(CallbackInfo info) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null || minecraft.getCameraEntity() == null) {
            return;
        }
        // Eye Y is used, so the shading switches when the eyes cross a band boundary. A null
        // result falls back to the level's own dimension type.
        DimensionType band = StackLayout.typeAt(minecraft.level, minecraft.getCameraEntity().getEyeY());
        CardinalLighting.Type shading = band != null ? band.cardinalLightType() : minecraft.level.dimensionType().cardinalLightType();
        // This is an identity comparison, which skips updateLevel on every tick where the type is
        // unchanged.
        if (shading != customchunks$shading) {
            customchunks$shading = shading;
            lighting.updateLevel(shading);
        }
    }
}
