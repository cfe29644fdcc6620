// Stand-in for Minecraft's GenerationChunkHolder: one chunk position's chunk and how far it has been generated.
package net.minecraft.server.level;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;

public class GenerationChunkHolder {
	private final ChunkPos pos;
	private ChunkAccess chunk;
	private ChunkStatus status = ChunkStatus.EMPTY;

	public GenerationChunkHolder(ChunkPos pos, ChunkAccess chunk) {
		this.pos = pos;
		this.chunk = chunk;
	}

	public ChunkPos getPos() { return pos; }
	public ChunkAccess getLatestChunk() { return chunk; }
	public ChunkStatus getPersistedStatus() { return status; }

	void advance(ChunkStatus status, ChunkAccess chunk) {
		this.status = status;
		this.chunk = chunk;
	}
}
