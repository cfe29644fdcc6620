// Stand-in for Minecraft's DifficultyInstance: how hard the game is at one place and time.
package net.minecraft.world;

public record DifficultyInstance(float effectiveDifficulty) {}
