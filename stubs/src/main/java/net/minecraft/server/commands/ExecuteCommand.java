// Stand-in for Minecraft's ExecuteCommand: /execute with positioned, align, in, if/unless and run.
package net.minecraft.server.commands;

import static net.minecraft.commands.Commands.argument;
import static net.minecraft.commands.Commands.literal;

import com.mojang.brigadier.*;
import com.mojang.brigadier.builder.*;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.*;
import com.mojang.brigadier.tree.CommandNode;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.DimensionArgument;
import net.minecraft.commands.arguments.blocks.BlockPredicateArgument;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

public final class ExecuteCommand {
	private static final SimpleCommandExceptionType TEST_FAILED = new SimpleCommandExceptionType(new LiteralMessage("Test failed"));

	private interface CommandPredicate {
		boolean test(CommandContext<CommandSourceStack> context) throws CommandSyntaxException;
	}

	// The mixin targets lambda$register$11 (in) and lambda$addConditionals$3 (if dimension): keep the lambdas' order.
	public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
		// Only run, if, unless, positioned, align and in are built here; Minecraft's execute also
		// has as, at, facing, rotated, anchored, on, summon and store.
		CommandNode<CommandSourceStack> root = dispatcher.register(literal("execute"));
		dispatcher.register(literal("execute")
			.then(literal("run").redirect(dispatcher.getRoot()))
			.then(addConditionals(root, literal("if"), true))
			.then(addConditionals(root, literal("unless"), false))
			.then(literal("positioned")
				.then(argument("pos", Vec3Argument.vec3()).redirect(root, c -> c.getSource().withPosition(Vec3Argument.getVec3(c, "pos"))))
				.then(literal("over")
					.then(literal("world_surface").redirect(root, c -> over(c, Heightmap.Types.WORLD_SURFACE)))
					.then(literal("motion_blocking").redirect(root, c -> over(c, Heightmap.Types.MOTION_BLOCKING)))
					.then(literal("ocean_floor").redirect(root, c -> over(c, Heightmap.Types.OCEAN_FLOOR)))))
			.then(literal("align")
				.then(literal("x").redirect(root, c -> align(c, "x")))
				.then(literal("y").redirect(root, c -> align(c, "y")))
				.then(literal("z").redirect(root, c -> align(c, "z")))
				.then(literal("xy").redirect(root, c -> align(c, "xy")))
				.then(literal("xz").redirect(root, c -> align(c, "xz")))
				.then(literal("yz").redirect(root, c -> align(c, "yz")))
				.then(literal("xyz").redirect(root, c -> align(c, "xyz"))))
			.then(literal("in").then(argument("dimension", DimensionArgument.dimension())
				.redirect(root, c -> c.getSource().withLevel(DimensionArgument.getDimension(c, "dimension"))))));
	}

	private static CommandSourceStack over(CommandContext<CommandSourceStack> c, Heightmap.Types type) {
		Vec3 pos = c.getSource().getPosition();
		return c.getSource().withPosition(new Vec3(pos.x, c.getSource().getLevel().getHeight(type, (int) Math.floor(pos.x), (int) Math.floor(pos.z)), pos.z));
	}

	private static CommandSourceStack align(CommandContext<CommandSourceStack> c, String axes) {
		Vec3 p = c.getSource().getPosition();
		return c.getSource().withPosition(new Vec3(axes.contains("x") ? Math.floor(p.x) : p.x, axes.contains("y") ? Math.floor(p.y) : p.y, axes.contains("z") ? Math.floor(p.z) : p.z));
	}

	private static ArgumentBuilder<CommandSourceStack, ?> addConditionals(CommandNode<CommandSourceStack> root, LiteralArgumentBuilder<CommandSourceStack> builder, boolean positive) {
		// Unlike Minecraft, if blocks takes no all or masked mode and compares only block states,
		// not block entity data.
		return builder
			.then(literal("block").then(argument("pos", Vec3Argument.vec3()).then(addConditional(root, argument("block", BlockPredicateArgument.blockPredicate()), positive,
				c -> BlockPredicateArgument.getBlockPredicate(c, "block").test(c.getSource().getLevel().getBlockState(blockPos(c, "pos")))))))
			.then(literal("blocks").then(argument("start", Vec3Argument.vec3()).then(argument("end", Vec3Argument.vec3())
				.then(addConditional(root, argument("destination", Vec3Argument.vec3()), positive, c -> sameBlocks(c.getSource().getLevel(), blockPos(c, "start"), blockPos(c, "end"), blockPos(c, "destination")))))))
			.then(literal("loaded").then(addConditional(root, argument("pos", Vec3Argument.vec3()), positive, c -> c.getSource().getLevel().hasChunk(blockPos(c, "pos").getX() >> 4, blockPos(c, "pos").getZ() >> 4))))
			.then(literal("dimension").then(addConditional(root, argument("dimension", DimensionArgument.dimension()), positive,
				c -> DimensionArgument.getDimension(c, "dimension") == c.getSource().getLevel())));
	}

	// A condition ends the command with 1 (or fails), or, followed by more, lets the source through only when it holds.
	private static <T extends ArgumentBuilder<CommandSourceStack, T>> T addConditional(CommandNode<CommandSourceStack> root, T argument, boolean positive, CommandPredicate predicate) {
		return argument.fork(root, c -> predicate.test(c) == positive ? List.of(c.getSource()) : List.of()).executes(c -> {
			if (predicate.test(c) != positive) throw TEST_FAILED.create();
			c.getSource().sendSuccess(() -> "Test passed");
			return 1;
		});
	}

	private static BlockPos blockPos(CommandContext<CommandSourceStack> context, String name) {
		return BlockPos.containing(Vec3Argument.getVec3(context, name));
	}

	private static boolean sameBlocks(ServerLevel level, BlockPos a, BlockPos b, BlockPos to) {
		for (BlockPos p : BlockPos.betweenClosed(a, b)) {
			BlockPos at = to.offset(p.getX() - Math.min(a.getX(), b.getX()), p.getY() - Math.min(a.getY(), b.getY()), p.getZ() - Math.min(a.getZ(), b.getZ()));
			if (level.getBlockState(p) != level.getBlockState(at)) return false;
		}
		return true;
	}
}
