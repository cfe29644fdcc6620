// Stand-in for Minecraft's SectionCopy: a snapshot of one chunk section handed to a meshing region.
package net.minecraft.client.renderer.chunk;

import net.minecraft.world.level.chunk.LevelChunkSection;

import org.jspecify.annotations.Nullable;

public class SectionCopy {
	private final @Nullable LevelChunkSection section;

	public SectionCopy(@Nullable LevelChunkSection section) {
		this.section = section;
	}
}
