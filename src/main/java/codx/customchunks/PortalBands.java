package codx.customchunks;

import codx.customchunks.gen.BandChunks;

import java.util.List;
import java.util.function.BiPredicate;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.core.SectionPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;

import org.jspecify.annotations.Nullable;

/**
 * Which band a portal teleports to.
 *
 * <p>The game decides by the dimension a portal is in. In a stacked world that is the band the
 * portal is in, and {@link #find} looks up the band of the dimension it leads to.
 */
public final class PortalBands {
	/** The band an in-progress portal placement should land in; or {@code null}. */
	private static final ThreadLocal<@Nullable Band> TARGET = new ThreadLocal<>();

	/** The game's rule: a portal can be lit only in the Overworld and the Nether. */
	private static final BiPredicate<Level, ResourceKey<Level>> LIT_AS_IN_THE_GAME =
			(level, dimension) -> dimension == Level.OVERWORLD || dimension == Level.NETHER;

	/** The rule {@link #canBeLit} asks; set through {@link #litWhere}. */
	private static volatile BiPredicate<Level, ResourceKey<Level>> lit = LIT_AS_IN_THE_GAME;

	/** The game's rule: a portal leaving the Nether leads to the Overworld. */
	private static final Function<ServerLevel, List<ResourceKey<Level>>> LEAVING_AS_IN_THE_GAME = level -> List.of(Level.OVERWORLD);

	/** The rule {@link #leavingNether} asks; set through {@link #leavingNetherTo}. */
	private static volatile Function<ServerLevel, List<ResourceKey<Level>>> leaving = LEAVING_AS_IN_THE_GAME;

	private PortalBands() {}

	/**
	 * Sets the rule for the dimensions a portal leaving the Nether leads to; {@code null} restores
	 * the game's rule.
	 */
	public static void leavingNetherTo(@Nullable Function<ServerLevel, List<ResourceKey<Level>>> rule) {
		// The field is volatile, so a rule set on one thread is seen by every thread at its next
		// read.
		leaving = rule == null ? LEAVING_AS_IN_THE_GAME : rule;
	}

	/**
	 * The dimensions a portal leaving the Nether in {@code level} leads to. Never empty: when the
	 * rule names none, the Overworld.
	 */
	public static List<ResourceKey<Level>> leavingNether(ServerLevel level) {
		List<ResourceKey<Level>> named = leaving.apply(level);
		// A rule that answers an empty list falls back to the Overworld, so callers always get
		// somewhere to go.
		return named.isEmpty() ? List.of(Level.OVERWORLD) : named;
	}

	/**
	 * Sets the rule for the dimensions where a portal can be lit; {@code null} restores the game's rule.
	 */
	public static void litWhere(@Nullable BiPredicate<Level, ResourceKey<Level>> rule) {
		lit = rule == null ? LIT_AS_IN_THE_GAME : rule;
	}

	/**
	 * Whether a portal can be lit in this level at this height; the rule is asked about the
	 * dimension at that height.
	 */
	public static boolean canBeLit(Level level, int y) {
		// The rule is asked with the dimension at y, not with the level's own key.
		return lit.test(level, StackLayout.dimensionAt(level, y));
	}

	/** The band the portal placement currently is aimed at; or {@code null} outside of one. */
	public static @Nullable Band target() {
		return TARGET.get();
	}

	/** Runs the placement with {@link #target()} being {@code band}. */
	public static <T> T within(@Nullable Band band, Supplier<T> placement) {
		// The previous target is restored afterwards, so nested placements keep their own, even
		// when placement throws.
		Band outer = TARGET.get();
		TARGET.set(band);

		try {
			return placement.get();
		} finally {
			TARGET.set(outer);
		}
	}

	/** The dimension a place belongs to: the source of its band, or the level's own outside a band. */
	public static ResourceKey<Level> dimensionAt(ServerLevel level, int y) {
		Band band = Stacks.bandAt(level, y);
		return band == null ? level.dimension() : band.source();
	}

	/**
	 * The band of the level's stack that belongs to the given {@code dimension}; {@code null} when
	 * the level has no such band.
	 */
	public static @Nullable Band bandOf(ServerLevel level, ResourceKey<Level> dimension) {
		return Stacks.of(level).map(s -> s.bandOf(dimension)).orElse(null);
	}

	/** The level and band where {@link #find} found the dimension. */
	public record Place(ServerLevel level, Band band) {}

	/**
	 * The band belonging to {@code dimension}: first in {@code from} itself, then in all levels of
	 * the server; {@code null} when no band belongs to it.
	 */
	public static @Nullable Place find(ServerLevel from, ResourceKey<Level> dimension) {
		Band here = bandOf(from, dimension);
		// The own level is searched first, so a dimension with a band here is never resolved to
		// another level.
		if (here != null) return new Place(from, here);

		// from is met again in this loop. It has no band for dimension, so it is passed over.
		for (ServerLevel level : from.getServer().getAllLevels()) {
			Band band = bandOf(level, dimension);
			if (band != null) return new Place(level, band);
		}
		return null;
	}

	/**
	 * The absolute surface for {@code type} at x, z within a band.
	 */
	public static int surface(ServerLevel level, Band band, Heightmap.Types type, int x, int z) {
		LevelChunk chunk = level.getChunk(
				SectionPos.blockToSectionCoord(x), SectionPos.blockToSectionCoord(z));
		// height is local to the band, and toAbsolute shifts it to the level's Y.
		return band.toAbsolute(BandChunks.height(chunk, band, type, x, z));
	}
}
