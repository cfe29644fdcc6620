// Stand-in for Minecraft's LightChunkGetter: where the light engine finds chunks and their level.
package net.minecraft.world.level.chunk;
import net.minecraft.world.level.BlockGetter;
import org.jspecify.annotations.Nullable;
public interface LightChunkGetter { @Nullable ChunkAccess getChunkForLighting(int chunkX, int chunkZ); BlockGetter getLevel(); }
