package codx.mixin;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

// Exposes the sky data map's current lowest section Y and its per-column top sections.
@Mixin(targets = "net.minecraft.world.level.lighting.SkyLightSectionStorage$SkyDataLayerStorageMap")
public interface SkyDataMapAccess {
    /**
     * Accessor names must match the target's field names exactly.
     */
    @Accessor("currentLowestY")
    int customchunks$currentLowestY();

    /**
     * Returns the live map held by the storage, so changes made through it change the storage
     * itself.
     */
    @Accessor("topSections")
    Long2IntOpenHashMap customchunks$topSections();
}
