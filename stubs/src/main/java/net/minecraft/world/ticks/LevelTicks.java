// Stand-in for Minecraft's LevelTicks: a level's scheduled ticks, run when their game time comes.
package net.minecraft.world.ticks;
import java.util.*;
import java.util.function.BiConsumer;
import net.minecraft.core.BlockPos;
public class LevelTicks<T> implements LevelTickAccess<T>, TickContainerAccess<T> {
	private final PriorityQueue<ScheduledTick<T>> queue = new PriorityQueue<>(ScheduledTick.DRAIN_ORDER);
	private final Set<Key<T>> scheduled = new HashSet<>();
	private final Set<Key<T>> running = new HashSet<>();
	private record Key<T>(long pos, T type) {
		static <T> Key<T> of(BlockPos pos, T type) { return new Key<>(pos.asLong(), type); }
	}
	@Override public void schedule(ScheduledTick<T> tick) {
		if (scheduled.add(Key.of(tick.pos(), tick.type())))
			queue.add(new ScheduledTick<>(tick.type(), tick.pos().immutable(), tick.triggerTick(), tick.priority(), tick.subTickOrder()));
	}
	@Override public boolean hasScheduledTick(BlockPos pos, T type) { return scheduled.contains(Key.of(pos, type)); }
	@Override public boolean willTickThisTick(BlockPos pos, T type) { return running.contains(Key.of(pos, type)); }
	@Override public int count() { return queue.size(); }
	/**
	 * Runs due ticks whatever chunk they lie in; Minecraft's version runs only ticks in chunks its
	 * tick check allows.
	 */
	public void tick(long gameTime, int maxTicks, BiConsumer<BlockPos, T> ticker) {
		List<ScheduledTick<T>> due = new ArrayList<>();
		while (!queue.isEmpty() && queue.peek().triggerTick() <= gameTime && due.size() < maxTicks) {
			ScheduledTick<T> tick = queue.poll();
			scheduled.remove(Key.of(tick.pos(), tick.type()));
			running.add(Key.of(tick.pos(), tick.type()));
			due.add(tick);
		}
		try {
			for (ScheduledTick<T> tick : due) { running.remove(Key.of(tick.pos(), tick.type())); ticker.accept(tick.pos(), tick.type()); }
		} finally { running.clear(); }
	}
}
