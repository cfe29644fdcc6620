// Stand-in for Minecraft's UpgradeData: data to upgrade a chunk saved by an older version; here always none.
package net.minecraft.world.level.chunk;
public final class UpgradeData {
	public static final UpgradeData EMPTY = new UpgradeData();
	private UpgradeData() {}
}
