// Stand-in for Minecraft's TickPriority: the order of ticks due at the same game time.
package net.minecraft.world.ticks;
public enum TickPriority { HIGH, NORMAL, LOW }
