/*
 * Replaces the list of lines that DebugEntryPosition passes to addToGroup with a rewritten copy,
 * using the client level's stack layout and the camera entity's position.
 */
package codx.client.mixin;

import codx.customchunks.StackLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.debug.DebugEntryPosition;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

/**
 * Band-aware F3 lines for a stacked dimension: the line starting with the
 * dimension id names the current band instead (or says the camera is between
 * bands), and an extra line gives Y relative to the band's own coordinates.
 */
@Mixin(DebugEntryPosition.class)
public class DebugEntryPositionMixin {
    @ModifyArg(
            method = "display",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/components/debug/DebugScreenDisplayer;addToGroup(Lnet/minecraft/resources/Identifier;Ljava/util/Collection;)V"),
            index = 1
    )
    private Collection<String> customchunks$band(Collection<String> lines) {
        Minecraft minecraft = Minecraft.getInstance();
        // Without a level, a camera entity or a stack layout, the original lines pass through
        // untouched.
        StackLayout layout = minecraft.level == null || minecraft.getCameraEntity() == null
                ? null : StackLayout.of(minecraft.level);
        if (layout == null) {
            return lines;
        }
        double y = minecraft.getCameraEntity().getY();
        // The band is looked up by the camera's block Y; null means the camera is between bands.
        StackLayout.Layer layer = layout.layerAt(minecraft.getCameraEntity().getBlockY());
        String level = minecraft.level.dimension().identifier().toString();

        List<String> out = new ArrayList<>();
        for (String line : lines) {
            // The space after the id keeps a longer id that starts with it from matching; with
            // level id L, "L rest" becomes "S (band of L) rest", where S is the band's source.
            if (line.startsWith(level + " ")) {
                String who = layer == null ? "between bands of " + level : layer.source() + " (band of " + level + ")";
                out.add(who + line.substring(level.length()));
            } else {
                out.add(line);
            }
        }
        if (layer != null) {
            // Local Y is absolute Y minus the band's shift, for example 300.5 with shift 384
            // prints -83.50000.
            out.add(String.format(Locale.ROOT, "Y in %s: %.5f", layer.source(), y - layer.shift()));
        }
        return out;
    }
}
