// Stand-in for Minecraft's ProtoChunkTicks: ticks scheduled while a chunk generates, kept until it is loaded.
package net.minecraft.world.ticks;
import java.util.*;
import net.minecraft.core.BlockPos;
public class ProtoChunkTicks<T> implements TickContainerAccess<T> {
	private final List<ScheduledTick<T>> ticks = new ArrayList<>();
	@Override public void schedule(ScheduledTick<T> tick) { if (!hasScheduledTick(tick.pos(), tick.type())) ticks.add(tick); }
	@Override public boolean hasScheduledTick(BlockPos pos, T type) { return ticks.stream().anyMatch(tick -> tick.type() == type && tick.pos().equals(pos)); }
	@Override public int count() { return ticks.size(); }
	public List<ScheduledTick<T>> scheduledTicks() { return ticks; }
}
