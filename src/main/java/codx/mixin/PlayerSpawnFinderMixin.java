package codx.mixin;

import codx.customchunks.Band;
import codx.customchunks.Stack;
import codx.customchunks.Stacks;
import codx.customchunks.gen.BandChunks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.SectionPos;
import net.minecraft.server.level.PlayerSpawnFinder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/// In a band stack, the respawn column is searched within the stack's spawn
/// band, using that band's heightmaps read from the chunk.
@Mixin(PlayerSpawnFinder.class)
public class PlayerSpawnFinderMixin {
	/// Inside a band stack, the search always answers itself: a standing
	/// position in the spawn band, or `null` when the column has none or is
	/// underwater. A non-band level returns immediately and vanilla runs
	/// unchanged.
	@Inject(method = "getLevelRespawnPos", at = @At("HEAD"), cancellable = true)
	private static void customchunks$inSpawnBand(
		ServerLevel level,
		int x,
		int z,
		CallbackInfoReturnable<@Nullable BlockPos> info
	) {
		Stack stack = Stacks.of(level).orElse(null);
		if (stack == null) return;

		Band band = stack.spawn();
		// Converts block coordinates to the coordinates of the chunk that holds the column.
		LevelChunk chunk = level.getChunk(SectionPos.blockToSectionCoord(x), SectionPos.blockToSectionCoord(z));

		// The top of the column: under a ceiling the generator's spawn height
		// for the band; elsewhere the band's motion-blocking surface.
		int topY = band.type().hasCeiling()
			? band.toAbsolute(band.generator().getSpawnHeight(band.localHeight()))
			: band.toAbsolute(BandChunks.height(chunk, band, Heightmap.Types.MOTION_BLOCKING, x, z)) - 1;
		// A top below the band means the column has no blocks in the band.
		if (topY < band.minY()) { info.setReturnValue(null); return; }

		int surface = band.toAbsolute(BandChunks.height(chunk, band, Heightmap.Types.WORLD_SURFACE, x, z)) - 1;
		int oceanFloor = band.toAbsolute(BandChunks.height(chunk, band, Heightmap.Types.OCEAN_FLOOR, x, z)) - 1;

		// A surface above the ocean floor means the column is underwater.
		if (surface <= topY && surface > oceanFloor) { info.setReturnValue(null); return; }

		// Walk down from the column top through the band to the first block
		// with a full top face; give up on reaching any fluid.
		var pos = new BlockPos.MutableBlockPos();
		// The walk starts one row above the top but never above the band's last row, and never
		// goes below the band's floor.
		for (int y = Math.min(topY + 1, band.maxYExclusive() - 1); y >= band.minY(); y--) {
			pos.set(x, y, z);
			var state = level.getBlockState(pos);
			// Any fluid ends the search with no position.
			if (!state.getFluidState().isEmpty()) break;

			var collision = state.getCollisionShape(level, pos);
			if (Block.isFaceFull(collision, Direction.UP)) {
				// The player stands on the row above the full face.
				info.setReturnValue(pos.above().immutable());
				return;
			}
		}
		info.setReturnValue(null);
	}
}
