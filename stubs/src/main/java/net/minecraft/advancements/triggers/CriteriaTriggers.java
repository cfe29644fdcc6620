// Stand-in for Minecraft's CriteriaTriggers: the advancement triggers the game fires.
package net.minecraft.advancements.triggers;

public final class CriteriaTriggers {
	public static final ChangeDimensionTrigger CHANGED_DIMENSION = new ChangeDimensionTrigger();
	public static final NetherTravelTrigger NETHER_TRAVEL = new NetherTravelTrigger();

	private CriteriaTriggers() {}
}
