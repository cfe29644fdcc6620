package codx.customchunks;

import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LocalMobCapCalculator;
import net.minecraft.world.level.NaturalSpawner;

import org.jspecify.annotations.Nullable;

/**
 * Mob spawning per band of a stack.
 *
 * <p>The mob cap is counted per band, and spawn attempts run once per band.
 *
 * <p>{@link #spawning()} tells which band a spawn attempt is for.
 */
public final class BandSpawning {
	/**
	 * One band's mob counts: the cap and the nearby-players cap, the counterparts of
	 * {@link NaturalSpawner}'s per-level counters.
	 */
	public static final class Counts {
		public final Object2IntOpenHashMap<MobCategory> mobs = new Object2IntOpenHashMap<>();
		public final LocalMobCapCalculator nearPlayers;

		private Counts(ServerLevel level) {
			// Each band gets its own calculator, so players near one band do not fill the local
			// cap of another.
			this.nearPlayers = new LocalMobCapCalculator(level.getChunkSource().chunkMap);
		}
	}

	/** Holds the {@link Counts} for each band of a level's stack. */
	public interface State {
		/** The mob counts by band, from {@link #count}. */
		@Nullable
		Map<Band, Counts> customchunks$bands();

		void customchunks$bands(Map<Band, Counts> bands);
	}

	/** The band the spawn attempt on this thread is for. */
	private static final ThreadLocal<@Nullable Band> SPAWNING = new ThreadLocal<>();

	private BandSpawning() {}

	public static @Nullable Band spawning() {
		return SPAWNING.get();
	}

	/** Runs {@code attempt} once for every band of the stack, with {@link #spawning()} being that band. */
	public static void forEachBand(Stack stack, Runnable attempt) {
		// The band in force before is put back afterwards. A nested call therefore leaves the
		// outer attempt's band unchanged, even when attempt throws.
		Band outer = SPAWNING.get();
		try {
			for (Band band : stack.bands()) {
				SPAWNING.set(band);
				attempt.run();
			}
		} finally {
			SPAWNING.set(outer);
		}
	}

	/**
	 * The per-band mob counts, skipping persistent mobs, misc entities and entities outside any band.
	 */
	public static Map<Band, Counts> count(ServerLevel level, Stack stack, NaturalSpawner.ChunkGetter chunkGetter) {
		// The map is keyed by identity. bandAt hands back the same instances as bands(), so the
		// lookup below finds them.
		Map<Band, Counts> bands = new IdentityHashMap<>();
		for (Band band : stack.bands()) {
			bands.put(band, new Counts(level));
		}

		for (Entity entity : level.getAllEntities()) {
			if (entity instanceof Mob mob && (mob.isPersistenceRequired() || mob.requiresCustomPersistence())) continue;

			MobCategory category = entity.getType().getCategory();
			BlockPos pos = entity.blockPosition();
			// Misc entities and positions outside every band get null counts, since
			// IdentityHashMap answers null for a null key.
			Counts counts = category == MobCategory.MISC ? null : bands.get(stack.bandAt(pos.getY()));
			if (counts == null) continue;

			// An entity is counted only if the getter runs the callback for its chunk. Only mobs
			// count toward the near-players cap.
			chunkGetter.query(ChunkPos.pack(pos), chunk -> {
				counts.mobs.addTo(category, 1);
				if (entity instanceof Mob) counts.nearPlayers.addMob(chunk.getPos(), category);
			});
		}
		return bands;
	}
}
