/*
 * Makes three non-public methods of the sky-light section storage callable through Mixin invokers,
 * so other code can reach them by casting the storage to this interface.
 */
package codx.mixin;

import net.minecraft.world.level.lighting.SkyLightSectionStorage;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Invokers for the non-public section queries of {@link SkyLightSectionStorage}.
 */
@Mixin(SkyLightSectionStorage.class)
public interface SkyStorageAccess {

    @Invoker("hasLightDataAtOrBelow")
    boolean customchunks$hasDataAtOrBelow(int aboveY);

    @Invoker("getTopSectionY")
    int customchunks$topSectionY(long sectionQuadPos);

    @Invoker("getBottomSectionY")
    int customchunks$bottomSectionY();
}
