// Stand-in for Minecraft's ExecuteCommand: /execute with positioned, align, in, if/unless and run.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.tree.CommandNode;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.DimensionArgument;
import net.minecraft.commands.arguments.blocks.BlockPredicateArgument;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

public final class ExecuteCommand {
    private static final SimpleCommandExceptionType TEST_FAILED = new SimpleCommandExceptionType(new LiteralMessage("Test failed"));

    private ExecuteCommand() {
    }

    @FunctionalInterface
    private interface CommandPredicate {
        boolean test(CommandContext<CommandSourceStack> context) throws CommandSyntaxException;
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        CommandNode<CommandSourceStack> root = dispatcher.register(Commands.literal("execute"));
        dispatcher.register(Commands.literal("execute")
            .then(Commands.literal("run").redirect(dispatcher.getRoot()))
            .then(addConditionals(root, Commands.literal("if"), true))
            .then(addConditionals(root, Commands.literal("unless"), false))
            .then(Commands.literal("positioned")
                .then(Commands.argument("pos", Vec3Argument.vec3())
                    .redirect(root, c -> c.getSource().withPosition(Vec3Argument.getVec3(c, "pos"))))
                .then(Commands.literal("over")
                    .then(Commands.literal("world_surface").redirect(root, c -> over(c.getSource(), Heightmap.Types.WORLD_SURFACE)))
                    .then(Commands.literal("motion_blocking").redirect(root, c -> over(c.getSource(), Heightmap.Types.MOTION_BLOCKING)))
                    .then(Commands.literal("ocean_floor").redirect(root, c -> over(c.getSource(), Heightmap.Types.OCEAN_FLOOR)))))
            .then(Commands.literal("align")
                .then(Commands.literal("x").redirect(root, c -> align(c.getSource(), true, false, false)))
                .then(Commands.literal("y").redirect(root, c -> align(c.getSource(), false, true, false)))
                .then(Commands.literal("z").redirect(root, c -> align(c.getSource(), false, false, true)))
                .then(Commands.literal("xy").redirect(root, c -> align(c.getSource(), true, true, false)))
                .then(Commands.literal("xz").redirect(root, c -> align(c.getSource(), true, false, true)))
                .then(Commands.literal("yz").redirect(root, c -> align(c.getSource(), false, true, true)))
                .then(Commands.literal("xyz").redirect(root, c -> align(c.getSource(), true, true, true))))
            .then(Commands.literal("in")
                .then(Commands.argument("dimension", DimensionArgument.dimension())
                    .redirect(root, c -> c.getSource().withLevel(DimensionArgument.getDimension(c, "dimension"))))));
    }

    private static CommandSourceStack over(CommandSourceStack source, Heightmap.Types type) {
        Vec3 pos = source.getPosition();
        BlockPos column = BlockPos.containing(pos);
        return source.withPosition(new Vec3(pos.x, source.getLevel().getHeight(type, column.getX(), column.getZ()), pos.z));
    }

    private static CommandSourceStack align(CommandSourceStack source, boolean x, boolean y, boolean z) {
        Vec3 pos = source.getPosition();
        return source.withPosition(new Vec3(x ? Math.floor(pos.x) : pos.x, y ? Math.floor(pos.y) : pos.y, z ? Math.floor(pos.z) : pos.z));
    }

    private static ArgumentBuilder<CommandSourceStack, ?> addConditionals(CommandNode<CommandSourceStack> root,
            LiteralArgumentBuilder<CommandSourceStack> builder, boolean positive) {
        return builder
            .then(Commands.literal("block").then(Commands.argument("pos", Vec3Argument.vec3())
                .then(addConditional(root, Commands.argument("block", BlockPredicateArgument.blockPredicate()), positive,
                    c -> BlockPredicateArgument.getBlockPredicate(c, "block").test(c.getSource().getLevel().getBlockState(BlockPos.containing(Vec3Argument.getVec3(c, "pos"))))))))
            .then(Commands.literal("blocks").then(Commands.argument("start", Vec3Argument.vec3()).then(Commands.argument("end", Vec3Argument.vec3())
                .then(addConditional(root, Commands.argument("destination", Vec3Argument.vec3()), positive,
                    c -> sameBlocks(c.getSource().getLevel(), blockPos(c, "start"), blockPos(c, "end"), blockPos(c, "destination")))))))
            .then(Commands.literal("loaded")
                .then(addConditional(root, Commands.argument("pos", Vec3Argument.vec3()), positive,
                    c -> isLoaded(c.getSource().getLevel(), blockPos(c, "pos")))))
            .then(Commands.literal("dimension")
                .then(addConditional(root, Commands.argument("dimension", DimensionArgument.dimension()), positive,
                    c -> DimensionArgument.getDimension(c, "dimension") == c.getSource().getLevel())));
    }

    // A condition ends the command with 1 (or fails), or, followed by more, lets the source through only when it holds.
    private static <T extends ArgumentBuilder<CommandSourceStack, T>> T addConditional(
            CommandNode<CommandSourceStack> root, T argument, boolean positive, CommandPredicate predicate) {
        return argument
            .fork(root, c -> predicate.test(c) == positive ? List.of(c.getSource()) : List.of())
            .executes(c -> {
                if (predicate.test(c) != positive) {
                    throw TEST_FAILED.create();
                }
                c.getSource().sendSuccess(() -> "Test passed");
                return 1;
            });
    }

    private static BlockPos blockPos(CommandContext<CommandSourceStack> context, String name) {
        return BlockPos.containing(Vec3Argument.getVec3(context, name));
    }

    private static boolean isLoaded(ServerLevel level, BlockPos pos) {
        return !level.isOutsideBuildHeight(pos.getY()) && level.hasChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    private static boolean sameBlocks(ServerLevel level, BlockPos start, BlockPos end, BlockPos destination) {
        int minX = Math.min(start.getX(), end.getX()), minY = Math.min(start.getY(), end.getY()), minZ = Math.min(start.getZ(), end.getZ());
        int maxX = Math.max(start.getX(), end.getX()), maxY = Math.max(start.getY(), end.getY()), maxZ = Math.max(start.getZ(), end.getZ());
        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    BlockPos from = new BlockPos(x, y, z);
                    BlockPos to = destination.offset(x - minX, y - minY, z - minZ);
                    if (level.getBlockState(from) != level.getBlockState(to)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }
}
