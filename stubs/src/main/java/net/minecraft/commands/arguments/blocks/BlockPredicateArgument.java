// Stand-in for Minecraft's BlockPredicateArgument: a block id in a command, tested against block states.
package net.minecraft.commands.arguments.blocks;

import com.mojang.brigadier.*;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.*;

import java.util.function.Predicate;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.DimensionArgument;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class BlockPredicateArgument implements ArgumentType<Block> {
	public static BlockPredicateArgument blockPredicate() { return new BlockPredicateArgument(); }

	public static Predicate<BlockState> getBlockPredicate(CommandContext<CommandSourceStack> context, String name) {
		Block block = context.getArgument(name, Block.class);
		return state -> state.is(block);
	}

	/**
	 * Only a bare block id is accepted here, while Minecraft's argument also takes #tags,
	 * [property] filters and NBT.
	 */
	public Block parse(StringReader reader) throws CommandSyntaxException {
		int start = reader.getCursor();
		Identifier id = DimensionArgument.readIdentifier(reader);
		Block block = BuiltInRegistries.BLOCK.getValue(id);
		if (block != null) return block;
		reader.setCursor(start);
		throw new SimpleCommandExceptionType(new LiteralMessage("Unknown block type '" + id + "'")).create();
	}
}
