// Stand-in for Minecraft's LayerLightSectionStorage: stored light levels of one light layer, section by section, for lit chunk columns.
package net.minecraft.world.level.lighting;
import it.unimi.dsi.fastutil.longs.*;
import net.minecraft.core.*;
import net.minecraft.world.level.*;
import net.minecraft.world.level.chunk.*;
import org.jspecify.annotations.Nullable;
public abstract class LayerLightSectionStorage<M extends DataLayerStorageMap<M>> {
	protected final LightLayer layer;
	protected final LightChunkGetter chunkSource;
	protected final M updatingSectionData;
	protected volatile M visibleSectionData;
	protected final Long2ObjectMap<DataLayer> queuedSections = new Long2ObjectOpenHashMap<>();
	private final LongSet columnsWithLight = new LongOpenHashSet();
	protected LayerLightSectionStorage(LightLayer layer, LightChunkGetter chunkSource, M sectionData) {
		this.layer = layer;
		this.chunkSource = chunkSource;
		this.updatingSectionData = sectionData;
		// Both fields hold the same map in this stub, so readers see writes at once; Minecraft
		// keeps a separate visible copy that is swapped in after updates.
		this.visibleSectionData = sectionData;
	}
	protected @Nullable DataLayer getDataLayer(M sections, long sectionNode) { return sections.getLayer(sectionNode); }
	protected @Nullable DataLayer getDataLayer(long sectionNode, boolean updating) {
		return getDataLayer(updating ? updatingSectionData : visibleSectionData, sectionNode);
	}
	protected boolean storingLightForSection(long sectionNode) { return updatingSectionData.hasLayer(sectionNode); }
	protected boolean lightOnInSection(long sectionNode) { return columnsWithLight.contains(SectionPos.getZeroNode(sectionNode)); }
	protected int getStoredLevel(long blockNode) {
		DataLayer data = getDataLayer(SectionPos.blockToSection(blockNode), true);
		return data == null ? 0 : data.get(BlockPos.getX(blockNode) & 15, BlockPos.getY(blockNode) & 15, BlockPos.getZ(blockNode) & 15);
	}
	protected void setStoredLevel(long blockNode, int level) {
		DataLayer data = getDataLayerToWrite(SectionPos.blockToSection(blockNode));
		if (data != null) data.set(BlockPos.getX(blockNode) & 15, BlockPos.getY(blockNode) & 15, BlockPos.getZ(blockNode) & 15, level);
	}
	protected @Nullable DataLayer getDataLayerToWrite(long sectionNode) { return updatingSectionData.getLayer(sectionNode); }
	protected int getLightValue(long blockNode) { return getStoredLevel(blockNode); }
	protected DataLayer createDataLayer(long sectionNode) {
		DataLayer queued = queuedSections.get(sectionNode);
		return queued != null ? queued : new DataLayer();
	}
	/**
	 * Besides marking the column, this stub creates or drops the column's data layers at once; in
	 * Minecraft this method only toggles the column, and layers come and go through section status
	 * updates.
	 */
	protected void setLightEnabled(long zeroNode, boolean enabled) {
		BlockGetter level = chunkSource.getLevel();
		int x = SectionPos.x(zeroNode), z = SectionPos.z(zeroNode);
		if (!enabled) {
			columnsWithLight.remove(zeroNode);
			for (int y = level.getMinSectionY(); y <= level.getMaxSectionY(); y++) updatingSectionData.removeLayer(SectionPos.asLong(x, y, z));
			return;
		}
		if (columnsWithLight.contains(zeroNode)) return;
		for (int y = level.getMaxSectionY(); y >= level.getMinSectionY(); y--) {
			long sectionNode = SectionPos.asLong(x, y, z);
			if (!updatingSectionData.hasLayer(sectionNode)) updatingSectionData.setLayer(sectionNode, createDataLayer(sectionNode));
		}
		columnsWithLight.add(zeroNode);
	}
}
