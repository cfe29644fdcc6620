/*
 * Casting a LayerLightSectionStorage to this interface lets other code query and change its
 * private per-section light state, each call keyed by a section position packed into one long.
 */
package codx.mixin;

import net.minecraft.world.level.chunk.DataLayer;
import net.minecraft.world.level.lighting.LayerLightSectionStorage;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/// Exposes `LayerLightSectionStorage`'s per-section light storage.
@Mixin(LayerLightSectionStorage.class)
public interface LayerStorageAccess {
	@Invoker("storingLightForSection")
	boolean customchunks$storing(long sectionPos);

	@Invoker("lightOnInSection")
	boolean customchunks$lightOn(long sectionPos);

	@Invoker("getStoredLevel")
	int customchunks$getStored(long sectionPos);

	/**
	 * Writes the stored level for the section directly, skipping whatever the public update path
	 * would do around it.
	 */
	@Invoker("setStoredLevel")
	void customchunks$setStored(long sectionPos, int level);

	/**
	 * Hands back the section's writable data layer, not the read view.
	 */
	@Invoker("getDataLayerToWrite")
	DataLayer customchunks$dataToWrite(long sectionPos);

	@Invoker("setLightEnabled")
	void customchunks$setLightEnabled(long sectionPos, boolean enabled);
}
