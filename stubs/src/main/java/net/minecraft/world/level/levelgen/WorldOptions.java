// Stand-in for Minecraft's WorldOptions: the world's seed.
package net.minecraft.world.level.levelgen;
public record WorldOptions(long seed) {}
