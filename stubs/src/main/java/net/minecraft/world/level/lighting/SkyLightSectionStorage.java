// Stand-in for Minecraft's SkyLightSectionStorage: stored sky light; above a column's stored sections the sky reads full.
package net.minecraft.world.level.lighting;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.chunk.DataLayer;
import net.minecraft.world.level.chunk.LightChunkGetter;

public class SkyLightSectionStorage extends LayerLightSectionStorage<SkyLightSectionStorage.SkyDataLayerStorageMap> {
	public SkyLightSectionStorage(LightChunkGetter chunkSource) {
		super(LightLayer.SKY, chunkSource, new SkyDataLayerStorageMap(new Long2ObjectOpenHashMap<>(), new Long2IntOpenHashMap(), Integer.MAX_VALUE));
	}

	@Override
	protected int getLightValue(long blockNode) {
		return getLightValue(blockNode, false);
	}

	protected int getLightValue(long blockNode, boolean updating) {
		long sectionNode = SectionPos.blockToSection(blockNode);
		int sectionY = SectionPos.y(sectionNode);
		SkyDataLayerStorageMap sections = updating ? updatingSectionData : visibleSectionData;
		int topSection = sections.topSections.get(SectionPos.getZeroNode(sectionNode));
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
			return data.get(SectionPos.sectionRelative(BlockPos.getX(blockNode)), SectionPos.sectionRelative(BlockPos.getY(blockNode)),
					SectionPos.sectionRelative(BlockPos.getZ(blockNode)));
		}
		return updating && !lightOnInSection(sectionNode) ? 0 : 15;
	}

	@Override
	protected DataLayer createDataLayer(long sectionNode) {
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
		if (layer.isEmpty()) return repeated;
		for (int y = 0; y < 16; y++)
			for (int z = 0; z < 16; z++)
				for (int x = 0; x < 16; x++) repeated.set(x, y, z, layer.get(x, 0, z));
		return repeated;
	}

	@Override
	protected void setLightEnabled(long zeroNode, boolean enabled) {
		super.setLightEnabled(zeroNode, enabled);
		BlockGetter level = chunkSource.getLevel();
		SkyDataLayerStorageMap sections = updatingSectionData;
		if (enabled) {
			sections.currentLowestY = Math.min(sections.currentLowestY, level.getMinSectionY());
			sections.topSections.defaultReturnValue(sections.currentLowestY);
			sections.topSections.put(zeroNode, level.getMaxSectionY() + 1);
		} else {
			sections.topSections.remove(zeroNode);
		}
	}

	protected boolean hasLightDataAtOrBelow(int sectionY) {
		return sectionY >= updatingSectionData.currentLowestY;
	}

	protected int getTopSectionY(long zeroNode) {
		return updatingSectionData.topSections.get(zeroNode);
	}

	protected int getBottomSectionY() {
		return updatingSectionData.currentLowestY;
	}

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
