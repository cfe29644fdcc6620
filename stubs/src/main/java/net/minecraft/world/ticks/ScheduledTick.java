// Stand-in for Minecraft's ScheduledTick: one block or fluid tick due at a game time.
package net.minecraft.world.ticks;
import java.util.Comparator;
import net.minecraft.core.BlockPos;
public record ScheduledTick<T>(T type, BlockPos pos, long triggerTick, TickPriority priority, long subTickOrder) {
	public static final Comparator<ScheduledTick<?>> DRAIN_ORDER = Comparator.<ScheduledTick<?>>comparingLong(ScheduledTick::triggerTick)
			.thenComparing(ScheduledTick::priority).thenComparingLong(ScheduledTick::subTickOrder);
}
