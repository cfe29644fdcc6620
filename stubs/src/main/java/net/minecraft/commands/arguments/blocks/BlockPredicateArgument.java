// Stand-in for Minecraft's BlockPredicateArgument: a block id in a command, tested against block states.
package net.minecraft.commands.arguments.blocks;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.function.Predicate;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.DimensionArgument;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class BlockPredicateArgument implements ArgumentType<Block> {
    private BlockPredicateArgument() {
    }

    public static BlockPredicateArgument blockPredicate() {
        return new BlockPredicateArgument();
    }

    public static Predicate<BlockState> getBlockPredicate(CommandContext<CommandSourceStack> context, String name) {
        Block block = context.getArgument(name, Block.class);
        return state -> state.is(block);
    }

    @Override
    public Block parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        Identifier id = DimensionArgument.readIdentifier(reader);
        Block block = BuiltInRegistries.BLOCK.getValue(id);
        if (block == null) {
            reader.setCursor(start);
            throw new SimpleCommandExceptionType(new LiteralMessage("Unknown block type '" + id + "'")).create();
        }
        return block;
    }
}
