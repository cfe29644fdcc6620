// Stand-in for Minecraft's DataLayerStorageMap: the light data layers of a light layer, by packed section position.
package net.minecraft.world.level.lighting;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import net.minecraft.world.level.chunk.DataLayer;
import org.jspecify.annotations.Nullable;
public abstract class DataLayerStorageMap<M extends DataLayerStorageMap<M>> {
	protected final Long2ObjectOpenHashMap<DataLayer> map;
	protected DataLayerStorageMap(Long2ObjectOpenHashMap<DataLayer> map) { this.map = map; }
	public @Nullable DataLayer getLayer(long sectionNode) { return map.get(sectionNode); }
	public boolean hasLayer(long sectionNode) { return map.containsKey(sectionNode); }
	public void setLayer(long sectionNode, DataLayer layer) { map.put(sectionNode, layer); }
	public void removeLayer(long sectionNode) { map.remove(sectionNode); }
}
