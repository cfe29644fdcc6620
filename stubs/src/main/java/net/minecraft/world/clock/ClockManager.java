// Stand-in for Minecraft's ClockManager: the clocks of a level that timelines run on (the day time of the level's data here).
package net.minecraft.world.clock;
import java.util.function.LongSupplier;
public final class ClockManager {
	private final LongSupplier dayTime;
	public ClockManager(LongSupplier dayTime) { this.dayTime = dayTime; }
	public long dayTime() { return dayTime.getAsLong(); }
}
