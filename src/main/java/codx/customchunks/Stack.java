package codx.customchunks;

import java.util.List;

import net.minecraft.core.SectionPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.PalettedContainerFactory;

import org.jspecify.annotations.Nullable;

/**
 * A stack: its bands, the first of them at the top.
 *
 * @param bands the bands, the top one first
 * @param minY lowest Y of the stack
 * @param height total Y-height of the stack
 * @param separateSkies whether the bands have separate skies
 * @param spawn the spawn band
 * @param scalePortals whether portals scale coordinates
 */
public record Stack(List<Band> bands, int minY, int height, boolean separateSkies, Band spawn,
                    boolean scalePortals, PalettedContainerFactory containerFactory) {
	/** The first Y above the stack. */
	public int maxYExclusive() {
		// For example, minY -64 and height 384 give 320.
		return minY + height;
	}

	/** The band that covers {@code absoluteY}, or {@code null} when no band covers it. */
	@Nullable
	public Band bandAt(int absoluteY) {
		// Bands are searched top first, so where two cover the same Y, the upper one wins.
		for (Band band : bands) if (band.contains(absoluteY)) return band;
		return null;
	}

	/** The band that covers the bottom of section {@code sectionY}, or {@code null} when no band covers it. */
	@Nullable
	public Band bandAtSection(int sectionY) {
		// Only the section's bottom block is looked at. Section -4 gives Y -64, so a band that
		// starts inside a section does not count for that section.
		return bandAt(SectionPos.sectionToBlockCoord(sectionY));
	}

	/** The band whose source is the given dimension, or {@code null} when there is none. */
	@Nullable
	public Band bandOf(ResourceKey<Level> dimension) {
		for (Band band : bands) if (band.source().equals(dimension)) return band;
		return null;
	}

	public Band top() {
		// The top band is the first in the list. An empty list makes getFirst throw
		// NoSuchElementException.
		return bands.getFirst();
	}
}
