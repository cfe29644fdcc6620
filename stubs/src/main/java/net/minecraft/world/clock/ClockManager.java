// Stand-in for Minecraft's ClockManager: the clocks of a level that timelines run on (time comes from the level here).
package net.minecraft.world.clock;
public final class ClockManager {}
