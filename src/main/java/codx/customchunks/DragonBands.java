package codx.customchunks;

import codx.customchunks.gen.BandChunks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;

import org.jspecify.annotations.Nullable;

/**
 * The Ender Dragon fight inside a band of a stack.
 */
public final class DragonBands {
	private DragonBands() {}

	/**
	 * The band that owns the dragon fight: the first band of the level's stack whose type has a
	 * dragon fight and whose source is not the level's own dimension; {@code null} when there is none.
	 */
	@Nullable
	public static Band fightBand(@Nullable Level level) {
		if (!(level instanceof ServerLevel server)) return null;
		Stack stack = Stacks.of(server).orElse(null);
		if (stack == null) return null;
		for (Band band : stack.bands()) {
			// A band whose source is the level's own dimension is passed over. Of the rest, the
			// topmost band with a dragon fight wins.
			if (band.type().hasEnderDragonFight() && !band.source().equals(server.dimension())) {
				return band;
			}
		}
		return null;
	}

	/** The Y shift of the fight band (0 outside one). */
	public static int shift(@Nullable Level level) {
		Band band = fightBand(level);
		// This is 0 outside a fight band, so callers can add it unconditionally.
		return band == null ? 0 : band.shift();
	}

	/**
	 * The absolute surface for a heightmap column, measured within the fight band; {@code asked}
	 * when there is no fight band.
	 */
	public static BlockPos surface(Level level, Heightmap.Types type, BlockPos pos, BlockPos asked) {
		Band band = fightBand(level);
		if (band == null) return asked;
		LevelChunk chunk = level.getChunk(
				SectionPos.blockToSectionCoord(pos.getX()), SectionPos.blockToSectionCoord(pos.getZ()));
		// height gives a Y local to the band, and toAbsolute turns it into the level's Y.
		int local = BandChunks.height(chunk, band, type, pos.getX(), pos.getZ());
		return new BlockPos(pos.getX(), band.toAbsolute(local), pos.getZ());
	}
}
