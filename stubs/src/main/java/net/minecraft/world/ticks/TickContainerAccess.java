// Stand-in for Minecraft's TickContainerAccess: the scheduled ticks held by one chunk.
package net.minecraft.world.ticks;
public interface TickContainerAccess<T> extends TickAccess<T> {}
