package codx.mixin;

import codx.customchunks.Band;
import codx.customchunks.PortalBands;
import codx.customchunks.Stack;
import codx.customchunks.Stacks;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.NetherPortalBlock;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.portal.TeleportTransition;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Reroutes Nether portal travel whenever the entry or the exit lies in a band.
 */
@Mixin(NetherPortalBlock.class)
public class NetherPortalBlockMixin {
	/**
	 * Shadow of vanilla's exit search. This body never runs.
	 */
	@Shadow
	private @Nullable TeleportTransition getExitPortal(ServerLevel newLevel, Entity entity, BlockPos portalEntryPos, BlockPos approximateExitPos, boolean toNether, WorldBorder worldBorder) { throw new AssertionError(); }

	/// A portal used inside a band, or leading into one, computes its exit in
	/// band coordinates: the entry height is carried from the source band into
	/// the destination band, the horizontal position is scaled by the two
	/// types, and vanilla's exit search runs within the destination band.
	@Inject(method = "getPortalDestination", at = @At("HEAD"), cancellable = true)
	private void customchunks$betweenBands(
		ServerLevel currentLevel,
		Entity entity,
		BlockPos portalEntryPos,
		CallbackInfoReturnable<@Nullable TeleportTransition> info
	) {
		var here = Stacks.bandAt(currentLevel, portalEntryPos.getY());
		// Inside a band, the band's source dimension is what counts, so a Nether band behaves like
		// the Nether.
		var from = here == null ? currentLevel.dimension() : here.source();

		// Anywhere but the Nether leads to the Nether; leaving the Nether leads
		// to the Overworld, or from a Nether band to the nearest candidate.
		var to = from != Level.NETHER ? Level.NETHER : here == null
			? Level.OVERWORLD
			: customchunks$leaving(currentLevel, here, entity);

		// The destination is a band of the current level when it has one;
		// otherwise the destination's own level, and its band there if any.
		var newLevel = currentLevel;
		// A band of the current level wins, which keeps travel within the same level.
		var there = PortalBands.bandOf(currentLevel, to);
		if (there == null) {
			// The server may have no level for the key. In that case the check below returns and
			// vanilla handles the trip.
			newLevel = currentLevel.getServer().getLevel(to);
			there = newLevel == null ? null : PortalBands.bandOf(newLevel, to);
		}
		// Neither side a band: vanilla handles it.
		if (newLevel == null || here == null && there == null) return;

		// A Nether reached as a band of this same level obeys the game rule against entering the
		// Nether through portals. A null result cancels the trip.
		if (to == Level.NETHER && newLevel == currentLevel && !currentLevel.getGameRules().get(GameRules.ALLOW_ENTERING_NETHER_USING_PORTALS)) {
			info.setReturnValue(null);
			return;
		}

		// One side is a band here, so the level on that side is always a stack, and `orElseThrow`
		// does not fire.
		var stack = Stacks.of(here != null ? currentLevel : newLevel).orElseThrow();
		var fromType = here != null ? here.type() : currentLevel.dimensionType();
		var toType = there != null ? there.type() : newLevel.dimensionType();
		var border = newLevel.getWorldBorder();
		var approximateExit = customchunks$approximateExit(stack, entity, here, fromType, there, toType, border);

		// Effectively final copies for the lambda.
		var destination = newLevel;
		var band = there;
		// The exit search runs within the destination band, so any portal it finds or builds lies
		// inside that band.
		info.setReturnValue(PortalBands.within(band, () ->
			getExitPortal(destination, entity, portalEntryPos, approximateExit, to == Level.NETHER, border)
		));
	}

	/// Where the traveller lands, roughly — enough to find the portal there.
	private static BlockPos customchunks$approximateExit(
		Stack stack, Entity entity, @Nullable Band here, DimensionType fromType,
		@Nullable Band there, DimensionType toType, WorldBorder border
	) {
		// A stack can turn scaling off, which leaves x and z unchanged. With scaling on, going
		// from scale 1 to scale 8 maps x 800 to 100.
		var scale = stack.scalePortals() ? DimensionType.getTeleportationScale(fromType, toType) : 1.0;

		// The height is made local to the source band, then placed into the destination band and
		// clamped to its rows. Without a destination band, the local height is used as is.
		var localY = here != null ? here.toLocal(Mth.floor(entity.getY())) : entity.getY();
		var y = there != null
			? Mth.clamp(there.toAbsolute((int) localY), there.minY(), there.maxYExclusive() - 1)
			: localY;

		// Kept inside the destination's world border.
		return border.clampToBounds(entity.getX() * scale, y, entity.getZ() * scale);
	}

	/// The world a traveller steps into when leaving the Nether: with several
	/// candidates, the one whose existing portal lies nearest the approximate
	/// exit.
	private static ResourceKey<Level> customchunks$leaving(ServerLevel level, Band here, Entity entity) {
		var named = PortalBands.leavingNether(level);
		var stack = Stacks.of(level).orElseThrow();
		var border = level.getWorldBorder();
		// An empty candidate list throws here. A single candidate is returned without any search,
		// because the loop skips everything when the size is 1.
		var nearest = named.getFirst();
		var distance = Double.MAX_VALUE;

		for (var dimension : named) {
			var there = stack.bandOf(dimension);
			// Candidates that are not bands of this stack, or that are the band being left, are
			// never chosen by distance.
			if (named.size() == 1 || there == null || there == here) continue;

			var exit = customchunks$approximateExit(stack, entity, here, here.type(), there, there.type(), border);
			var portal = PortalBands.within(there, () ->
				level.getPortalForcer().findClosestPortalPosition(exit, false, border)).orElse(null);

			// Only horizontal squared distance counts. A candidate with no portal scores
			// `MAX_VALUE`, so if no candidate has a portal the first one stays. Ties keep the
			// earlier candidate.
			var away = portal == null
				? Double.MAX_VALUE
				: Mth.square(portal.getX() - exit.getX()) + Mth.square(portal.getZ() - exit.getZ());
			if (away < distance) {
				nearest = dimension;
				distance = away;
			}
		}

		return nearest;
	}
}
