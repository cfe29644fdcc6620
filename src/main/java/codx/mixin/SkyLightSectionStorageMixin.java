package codx.mixin;

import codx.customchunks.StackLayout;
import codx.customchunks.light.SkyZones;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.chunk.DataLayer;
import net.minecraft.world.level.lighting.DataLayerStorageMap;
import net.minecraft.world.level.lighting.LayerLightSectionStorage;
import net.minecraft.world.level.lighting.SkyLightSectionStorage;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Banded sky lighting: light reads and new data layers are resolved per sky zone, so a lookup
 * that falls back to a section above never walks past the top of the node's own zone, and the
 * default level is full sky only in zones that have a sky.
 */
@Mixin(SkyLightSectionStorage.class)
public abstract class SkyLightSectionStorageMixin extends LayerLightSectionStorage {
    @Unique private @Nullable SkyZones customchunks$zones;

    /**
     * Only satisfies the compiler; Mixin keeps the target's own constructor.
     */
    protected SkyLightSectionStorageMixin() {
        super(null, null, null);
    }

    @Unique
    private @Nullable SkyZones customchunks$zones() {
        // Stays null, and is retried, while the level has no layout or separate skies; the hooks
        // then defer to vanilla.
        if (this.customchunks$zones == null) {
            var layout = StackLayout.of(this.chunkSource.getLevel());
            if (layout != null && layout.separateSkies()) {
                this.customchunks$zones = SkyZones.of(layout);
            }
        }
        return this.customchunks$zones;
    }

    @Inject(method = "getLightValue(JZ)I", at = @At("HEAD"), cancellable = true)
    private void customchunks$getLightValue(long blockNode, boolean updating, CallbackInfoReturnable<Integer> info) {
        var zones = this.customchunks$zones();
        if (zones == null) {
            return;
        }

        long sectionNode = SectionPos.blockToSection(blockNode);
        int sectionY = SectionPos.y(sectionNode);
        DataLayerStorageMap sections = updating ? this.updatingSectionData : this.visibleSectionData;
        int topSection = ((SkyDataMapAccess) sections).customchunks$topSections().get(SectionPos.getZeroNode(sectionNode));

        // ownSky is what a position without stored data reads: full only in zones with a sky.
        int zone = zones.at(BlockPos.getY(blockNode));
        int ownSky = zones.hasSky(zone) ? 15 : 0;
        // Section where the zone above begins: the exclusive upper bound of the upward walk.
        int zoneTopSection = SectionPos.blockToSectionCoord(zones.maxExclusive(zone));

        // Below the column's top section the stored data layers decide; above it, the zone's own sky level.
        if (topSection != ((SkyDataMapAccess) sections).customchunks$currentLowestY() && sectionY < topSection) {
            var dataLayer = getDataLayer(sections, sectionNode);
            if (dataLayer == null) {
                // Rounds y down to its section floor, so the read below takes the bottom layer of
                // whichever section is found above.
                blockNode = BlockPos.getFlatIndex(blockNode);

                while (dataLayer == null) {
                    // Walk up to the nearest stored section, staying inside this zone.
                    ++sectionY;
                    // Reaching the column top or the next zone returns this zone's own level
                    // instead of a layer from the band above.
                    if (sectionY >= topSection || sectionY >= zoneTopSection) {
                        info.setReturnValue(ownSky);
                        return;
                    }
                    sectionNode = SectionPos.offset(sectionNode, Direction.UP);
                    dataLayer = getDataLayer(sections, sectionNode);
                }
            }

            int x = SectionPos.sectionRelative(BlockPos.getX(blockNode));
            int y = SectionPos.sectionRelative(BlockPos.getY(blockNode));
            int z = SectionPos.sectionRelative(BlockPos.getZ(blockNode));
            info.setReturnValue(dataLayer.get(x, y, z));
            return;
        }
        // While updating, a section with light off reads 0 whatever the zone's sky.
        info.setReturnValue(updating && !this.lightOnInSection(sectionNode) ? 0 : ownSky);
    }

    @Inject(method = "createDataLayer", at = @At("HEAD"), cancellable = true)
    private void customchunks$createDataLayer(long sectionNode, CallbackInfoReturnable<DataLayer> info) {
        var zones = this.customchunks$zones();
        if (zones == null) {
            return;
        }

        // An already queued layer takes priority over building a new one.
        var queuedSection = (DataLayer) this.queuedSections.get(sectionNode);
        if (queuedSection != null) {
            info.setReturnValue(queuedSection);
            return;
        }

        var sections = this.updatingSectionData;
        int topSection = ((SkyDataMapAccess) sections).customchunks$topSections().get(SectionPos.getZeroNode(sectionNode));

        var zone = zones.at(SectionPos.sectionToBlockCoord(SectionPos.y(sectionNode)));
        boolean sky = zones.hasSky(zone);
        // Section where the zone above begins: layers from there up are not copied.
        int zoneTopSection = SectionPos.blockToSectionCoord(zones.maxExclusive(zone));

        if (topSection != ((SkyDataMapAccess) sections).customchunks$currentLowestY() && SectionPos.y(sectionNode) < topSection) {
            // Repeat the bottom layer of the nearest stored section above, within this zone.
            long upSection = SectionPos.offset(sectionNode, Direction.UP);
            // The walk stops below zoneTopSection, so a layer from another zone is never repeated
            // into this one. With zoneTopSection 8, a section-5 layer checks sections 6 and 7
            // only.
            for (; SectionPos.y(upSection) < zoneTopSection; upSection = SectionPos.offset(upSection, Direction.UP)) {
                var upDataLayer = this.getDataLayer(upSection, true);
                if (upDataLayer != null) {
                    // The new layer continues the bottom layer of the nearest stored section
                    // above.
                    info.setReturnValue(repeatFirstLayer(upDataLayer));
                    return;
                }
            }
            // No stored layer is left in the zone, so the layer is full or dark according to the
            // zone's sky.
            info.setReturnValue(sky ? new DataLayer(15) : new DataLayer());
            return;
        }
        // At or above the column's top section: full sky only where light is on and the zone has a sky.
        info.setReturnValue(this.lightOnInSection(sectionNode) && sky ? new DataLayer(15) : new DataLayer());
    }

    /**
     * The body is replaced by the target's static method when the mixin applies.
     */
    @Shadow
    private static DataLayer repeatFirstLayer(DataLayer dataLayer) {
        throw new AssertionError();
    }
}
