// Stand-in for Minecraft's LevelTickAccess: the scheduled ticks of a whole level.
package net.minecraft.world.ticks;
import net.minecraft.core.BlockPos;
public interface LevelTickAccess<T> extends TickAccess<T> { boolean willTickThisTick(BlockPos pos, T type); }
