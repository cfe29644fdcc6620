// Stand-in for Minecraft's SkyLightSectionStorage: stored sky light; above a column's stored sections the sky reads full.
package net.minecraft.world.level.lighting;
import it.unimi.dsi.fastutil.longs.*;
import net.minecraft.core.*;
import net.minecraft.world.level.*;
import net.minecraft.world.level.chunk.*;
public class SkyLightSectionStorage extends LayerLightSectionStorage<SkyLightSectionStorage.SkyDataLayerStorageMap> {
	public SkyLightSectionStorage(LightChunkGetter chunkSource) {
		super(LightLayer.SKY, chunkSource, new SkyDataLayerStorageMap(new Long2ObjectOpenHashMap<>(), new Long2IntOpenHashMap(), Integer.MAX_VALUE));
	}
	@Override protected int getLightValue(long blockNode) { return getLightValue(blockNode, false); }
	protected int getLightValue(long blockNode, boolean updating) {
		long sectionNode = SectionPos.blockToSection(blockNode);
		SkyDataLayerStorageMap sections = updating ? updatingSectionData : visibleSectionData;
		int sectionY = SectionPos.y(sectionNode), topSection = sections.topSections.get(SectionPos.getZeroNode(sectionNode));
		if (topSection != sections.currentLowestY && sectionY < topSection) {
			DataLayer data = getDataLayer(sections, sectionNode);
			if (data == null) {
				blockNode = BlockPos.getFlatIndex(blockNode);
				while (data == null) {
					if (++sectionY >= topSection) return 15;
					sectionNode = SectionPos.offset(sectionNode, Direction.UP);
					data = getDataLayer(sections, sectionNode);
				}
			}
			return data.get(BlockPos.getX(blockNode) & 15, BlockPos.getY(blockNode) & 15, BlockPos.getZ(blockNode) & 15);
		}
		return updating && !lightOnInSection(sectionNode) ? 0 : 15;
	}
	@Override protected DataLayer createDataLayer(long sectionNode) {
		DataLayer queued = queuedSections.get(sectionNode);
		if (queued != null) return queued;
		int topSection = updatingSectionData.topSections.get(SectionPos.getZeroNode(sectionNode));
		if (topSection != updatingSectionData.currentLowestY && SectionPos.y(sectionNode) < topSection) {
			for (long up = SectionPos.offset(sectionNode, Direction.UP); SectionPos.y(up) < topSection; up = SectionPos.offset(up, Direction.UP)) {
				DataLayer above = getDataLayer(up, true);
				if (above != null) return repeatFirstLayer(above);
			}
		}
		return lightOnInSection(sectionNode) ? new DataLayer(15) : new DataLayer();
	}
	private static DataLayer repeatFirstLayer(DataLayer layer) {
		DataLayer repeated = new DataLayer();
		if (!layer.isEmpty()) for (int i = 0; i < 4096; i++) repeated.set(i & 15, i >> 8, i >> 4 & 15, layer.get(i & 15, 0, i >> 4 & 15));
		return repeated;
	}
	/**
	 * In this stub the column's top section and the lowest section Y are set when the column is
	 * lit or unlit; Minecraft updates them as sections gain or lose light data.
	 */
	@Override protected void setLightEnabled(long zeroNode, boolean enabled) {
		super.setLightEnabled(zeroNode, enabled);
		SkyDataLayerStorageMap sections = updatingSectionData;
		if (!enabled) { sections.topSections.remove(zeroNode); return; }
		sections.currentLowestY = Math.min(sections.currentLowestY, chunkSource.getLevel().getMinSectionY());
		sections.topSections.defaultReturnValue(sections.currentLowestY);
		sections.topSections.put(zeroNode, chunkSource.getLevel().getMaxSectionY() + 1);
	}
	protected boolean hasLightDataAtOrBelow(int sectionY) { return sectionY >= updatingSectionData.currentLowestY; }
	protected int getTopSectionY(long zeroNode) { return updatingSectionData.topSections.get(zeroNode); }
	protected int getBottomSectionY() { return updatingSectionData.currentLowestY; }
	protected static final class SkyDataLayerStorageMap extends DataLayerStorageMap<SkyDataLayerStorageMap> {
		int currentLowestY;
		final Long2IntOpenHashMap topSections;
		SkyDataLayerStorageMap(Long2ObjectOpenHashMap<DataLayer> map, Long2IntOpenHashMap topSections, int currentLowestY) {
			super(map);
			this.topSections = topSections;
			this.currentLowestY = currentLowestY;
			topSections.defaultReturnValue(currentLowestY);
		}
	}
}
