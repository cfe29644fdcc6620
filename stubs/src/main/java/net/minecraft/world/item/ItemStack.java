// Stand-in for Minecraft's ItemStack: a count of one item kind, with the map id a filled map carries.
package net.minecraft.world.item;

public final class ItemStack {
	public static final ItemStack EMPTY = new ItemStack("minecraft:air", 0, -1);

	private final String item;
	private final int count;
	private final int mapId;

	public ItemStack(String item, int count, int mapId) {
		this.item = item;
		this.count = count;
		this.mapId = mapId;
	}

	public boolean isEmpty() {
		return count <= 0;
	}

	public boolean is(String item) {
		return this.item.equals(item);
	}

	int mapId() {
		return mapId;
	}

	@Override
	public String toString() {
		return count + " " + item;
	}
}
