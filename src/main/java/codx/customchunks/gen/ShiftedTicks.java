/*
 * Wraps a stacked region's block or fluid tick access so callers can use band-local positions.
 * Each position is moved up by the shift before it is forwarded, and count passes through
 * unchanged.
 */
package codx.customchunks.gen;

import net.minecraft.core.BlockPos;
import net.minecraft.world.ticks.LevelTickAccess;
import net.minecraft.world.ticks.ScheduledTick;
import net.minecraft.world.ticks.TickAccess;
import net.minecraft.world.ticks.TickContainerAccess;

/** A block/fluid tick access viewed in band-local coordinates: positions get the shift added. */
final class ShiftedTicks<T> implements LevelTickAccess<T>, TickContainerAccess<T> {
    private final TickAccess<T> stacked;
    private final int shift;

    ShiftedTicks(TickAccess<T> stacked, int shift) {
        this.stacked = stacked;
        this.shift = shift;
    }

    @Override
    public void schedule(ScheduledTick<T> tick) {
        // The tick is rebuilt with only the position moved; all other fields are copied. For
        // example, local y 5 with shift 64 is scheduled at y 69.
        stacked.schedule(new ScheduledTick<>(tick.type(), tick.pos().above(shift), tick.triggerTick(), tick.priority(), tick.subTickOrder()));
    }

    @Override
    public boolean hasScheduledTick(BlockPos pos, T type) {
        return stacked.hasScheduledTick(pos.above(shift), type);
    }

    @Override
    public boolean willTickThisTick(BlockPos pos, T type) {
        // willTickThisTick exists only on LevelTickAccess. When the wrapped access is a plain
        // TickAccess, the answer is false.
        return stacked instanceof LevelTickAccess<T> ticks && ticks.willTickThisTick(pos.above(shift), type);
    }

    @Override
    public int count() {
        return stacked.count();
    }
}
