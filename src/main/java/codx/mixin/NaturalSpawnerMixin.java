package codx.mixin;

import codx.customchunks.Band;
import codx.customchunks.BandSpawning;
import codx.customchunks.PortalBands;
import codx.customchunks.Stack;
import codx.customchunks.Stacks;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.NaturalSpawner;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/// Natural spawning works band by band. Every band runs its own call through
/// the stock vanilla pipeline, and the band a spawn is being attempted in is
/// read back from `BandSpawning` by `getRandomPosWithin` and
/// `spawnCategoryForChunk`.
@Mixin(NaturalSpawner.class)
public class NaturalSpawnerMixin {
	/// Attaches each band's mob counts to the spawn state.
	@ModifyReturnValue(method = "createState", at = @At("RETURN"))
	private static NaturalSpawner.SpawnState customchunks$countBands(
		NaturalSpawner.SpawnState state,
		@Local(argsOnly = true) ServerLevel level,
		@Local(argsOnly = true) NaturalSpawner.ChunkGetter chunkGetter
	) {
		// Levels outside a stack get no band counts. The cast needs the spawn state to implement
		// `BandSpawning.State` and fails if it does not.
		Stacks.of(level).ifPresent(stack ->
			((BandSpawning.State) state).customchunks$bands(BandSpawning.count(level, stack, chunkGetter)));
		return state;
	}

	/// Runs the stock per-chunk spawning once for each band of a stack; outside
	/// a stack vanilla runs once, unchanged.
	@WrapMethod(method = "spawnForChunk")
	private static void customchunks$perBand(
		ServerLevel level,
		LevelChunk chunk,
		NaturalSpawner.SpawnState state,
		List<MobCategory> categories,
		Operation<Void> original
	) {
		Stack stack = Stacks.of(level).orElse(null);
		if (stack == null) {
			original.call(level, chunk, state, categories);
			return;
		}

		// The same chunk, state and categories go through vanilla once per band; the band in
		// progress is what `BandSpawning.spawning()` reports to the other hooks.
		BandSpawning.forEachBand(stack, () -> original.call(level, chunk, state, categories));
	}

	/// While a band is spawning, the random position is picked between the
	/// band's floor and the lower of its surface and its top. Outside a band
	/// attempt, vanilla math runs unchanged.
	@Inject(method = "getRandomPosWithin", at = @At("HEAD"), cancellable = true)
	private static void customchunks$inBand(
		Level level,
		LevelChunk chunk,
		CallbackInfoReturnable<BlockPos> info
	) {
		Band band = BandSpawning.spawning();
		// A `ServerLevel` is also required, because the surface lookup takes one.
		if (band == null || !(level instanceof ServerLevel server)) return;

		// The column is picked from the 16 by 16 blocks of this chunk.
		int x = chunk.getPos().getMinBlockX() + level.getRandom().nextInt(16);
		int z = chunk.getPos().getMinBlockZ() + level.getRandom().nextInt(16);

		// The height is drawn from the band's floor up to the lower of the surface and the band's
		// top row. For example, a band covering 0 to 127 with its surface at 70 gives a y between
		// 0 and 70.
		int topEmptyY = PortalBands.surface(server, band, Heightmap.Types.WORLD_SURFACE, x, z);
		info.setReturnValue(new BlockPos(
			x,
			Mth.randomBetweenInclusive(level.getRandom(), band.minY(), Math.min(topEmptyY, band.maxYExclusive() - 1)),
			z
		));
	}

	/// While a band is spawning, its own bottom replaces the level's minimum
	/// height.
	@WrapOperation(
		method = "spawnCategoryForChunk",
		at = @At(
			value = "INVOKE",
			target = "Lnet/minecraft/server/level/ServerLevel;getMinY()I"
		)
	)
	private static int customchunks$floor(ServerLevel level, Operation<Integer> original) {
		Band band = BandSpawning.spawning();
		// During a band attempt, every comparison vanilla makes against the level's bottom uses
		// the band's floor instead.
		return band == null ? original.call(level) : band.minY();
	}
}
