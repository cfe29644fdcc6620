package codx.mixin;

import codx.customchunks.PortalBands;
import codx.customchunks.StackLayout;
import codx.customchunks.Stacks;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.commands.ExecuteCommand;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/// Vanilla's `/execute` resolves dimensions by name. Inside a stack, a dimension
/// check must test the band the source stands in, and `in` must place the
/// executor into the named band.
@Mixin(ExecuteCommand.class)
public class ExecuteCommandMixin {
	/// A named dimension is checked against the band beneath the source's
	/// position rather than against the level as a whole.
	@WrapOperation(
		method = "lambda$addConditionals$3",
		at = @At(
			value = "INVOKE",
			target = "Lnet/minecraft/commands/arguments/DimensionArgument;getDimension(Lcom/mojang/brigadier/context/CommandContext;Ljava/lang/String;)Lnet/minecraft/server/level/ServerLevel;"
		)
	)
	private static ServerLevel customchunks$band(CommandContext<CommandSourceStack> context, String name, Operation<ServerLevel> original) {
		// The original lookup runs first, so a name vanilla rejects still fails exactly as it
		// would without a stack.
		var asked = original.call(context, name);
		var here = context.getSource().getLevel();

		// A level that is not a stack keeps vanilla's answer unchanged.
		if (StackLayout.of(here) == null) return asked;

		// The source's height is floored to a block row, and the band holding that row decides
		// which dimension the source counts as standing in.
		var band = StackLayout.dimensionAt(here, Mth.floor(context.getSource().getPosition().y));

		// Naming the band's own dimension matches the source's level; naming the
		// level itself, when the band is something else, matches nothing.
		if (asked.dimension() == band) return here;
		return asked == here ? null : asked;
	}

	/// An executor moved into a dimension that is a band of a stack lands inside
	/// that band, with its coordinates scaled and its height shifted into it.
	@WrapOperation(
		method = "lambda$register$11",
		at = @At(
			value = "INVOKE",
			target = "Lnet/minecraft/commands/CommandSourceStack;withLevel(Lnet/minecraft/server/level/ServerLevel;)Lnet/minecraft/commands/CommandSourceStack;"
		)
	)
	private static CommandSourceStack customchunks$inBand(CommandSourceStack source, ServerLevel asked, Operation<CommandSourceStack> original) {
		// Only a dimension that is a band of the source's level is redirected; any other dimension
		// goes through vanilla's plain level switch.
		var place = PortalBands.find(source.getLevel(), asked.dimension());
		if (place == null) return original.call(source, asked);

		var pos = source.getPosition();
		var from = Stacks.bandAt(source.getLevel(), Mth.floor(pos.y));
		// Outside any band, the level's own type is the starting side of the scale.
		var fromType = from != null ? from.type() : source.getLevel().dimensionType();
		// For example, moving from a type with coordinate scale 1 into one with scale 8 gives 1/8,
		// so x 800 becomes 100.
		var scale = DimensionType.getTeleportationScale(fromType, place.band().type());
		// The source band's shift is removed and the target band's shift added: y 130 in a band
		// shifted by 128 is local 2, which lands at -62 in a band shifted by -64.
		var localY = from != null ? pos.y - from.shift() : pos.y;
		// Clamped to the band's last full row, so the executor never ends up outside the target
		// band.
		var y = Mth.clamp(localY + place.band().shift(), place.band().minY(), place.band().maxYExclusive() - 1);

		return original
			.call(source, place.level())
			.withPosition(new Vec3(pos.x * scale, y, pos.z * scale));
	}
}
