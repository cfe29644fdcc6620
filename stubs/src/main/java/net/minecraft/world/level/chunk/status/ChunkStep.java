// Stand-in for Minecraft's ChunkStep: one step of the generation pipeline, leading to a status.
package net.minecraft.world.level.chunk.status;
public record ChunkStep(ChunkStatus targetStatus) {}
