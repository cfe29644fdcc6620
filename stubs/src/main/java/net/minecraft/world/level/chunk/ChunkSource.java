// Stand-in for Minecraft's ChunkSource: hands out a level's chunks, generating them up to a status when asked.
package net.minecraft.world.level.chunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.lighting.LevelLightEngine;
import org.jspecify.annotations.Nullable;
public abstract class ChunkSource implements LightChunkGetter {
	public abstract @Nullable ChunkAccess getChunk(int chunkX, int chunkZ, ChunkStatus status, boolean create);
	public abstract LevelLightEngine getLightEngine();
	@Override public @Nullable ChunkAccess getChunkForLighting(int chunkX, int chunkZ) { return getChunk(chunkX, chunkZ, ChunkStatus.EMPTY, false); }
}
