// Stand-in for Minecraft's LocateCommand: /locate structure <id>, the nearest start of that structure from the source's position.
package net.minecraft.server.commands;

import static net.minecraft.commands.Commands.argument;
import static net.minecraft.commands.Commands.literal;

import com.mojang.brigadier.*;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.*;
import com.mojang.datafixers.util.Pair;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.DimensionArgument;
import net.minecraft.core.*;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.*;
import net.minecraft.world.level.levelgen.structure.Structure;

public final class LocateCommand {
	private LocateCommand() {}

	public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
		// Only plain ids are read here, unlike Minecraft, whose locate structure also accepts a
		// tag written with a leading #.
		ArgumentType<Identifier> id = DimensionArgument::readIdentifier;
		dispatcher.register(literal("locate").then(literal("structure").then(argument("structure", id).executes(LocateCommand::locate))));
	}

	private static int locate(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
		CommandSourceStack source = context.getSource();
		Identifier id = context.getArgument("structure", Identifier.class);
		Holder<Structure> structure = source.getLevel().registryAccess().lookupOrThrow(Registries.STRUCTURE).get(ResourceKey.create(Registries.STRUCTURE, id))
			.orElseThrow(() -> new SimpleCommandExceptionType(new LiteralMessage("There is no structure with type \"" + id + "\"")).create());
		BlockPos from = BlockPos.containing(source.getPosition());
		Pair<BlockPos, Holder<Structure>> found = source.getLevel().getChunkSource().getGenerator()
			.findNearestMapStructure(source.getLevel(), HolderSet.direct(structure), from, 100, false);
		if (found == null) throw new SimpleCommandExceptionType(new LiteralMessage("Could not find a structure of type \"" + id + "\" nearby")).create();
		BlockPos at = found.getFirst();
		int distance = (int) Math.round(Math.sqrt(at.distSqr(from.atY(at.getY()))));
		source.sendSuccess(() -> "The nearest " + id + " is at [" + at.getX() + ", " + at.getY() + ", " + at.getZ() + "] (" + distance + " blocks away)");
		return distance;
	}
}
