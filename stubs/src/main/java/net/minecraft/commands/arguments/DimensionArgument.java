// Stand-in for Minecraft's DimensionArgument: a dimension id in a command, resolved to its level.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.*;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.*;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.*;
import net.minecraft.server.level.ServerLevel;

/**
 * There is no listSuggestions override, so completion offers nothing here, unlike Minecraft, which
 * suggests the ids of the source's levels.
 */
public final class DimensionArgument implements ArgumentType<Identifier> {
	public static DimensionArgument dimension() { return new DimensionArgument(); }
	public Identifier parse(StringReader reader) throws CommandSyntaxException { return readIdentifier(reader); }

	public static Identifier readIdentifier(StringReader reader) throws CommandSyntaxException {
		int start = reader.getCursor();
		while (reader.canRead() && "abcdefghijklmnopqrstuvwxyz0123456789_-.:/".indexOf(reader.peek()) >= 0) reader.skip();
		String text = reader.getString().substring(start, reader.getCursor());
		if (text.isEmpty() || Identifier.read(text).result().isEmpty()) {
			reader.setCursor(start);
			throw new SimpleCommandExceptionType(new LiteralMessage("Invalid resource location")).create();
		}
		return Identifier.parse(text);
	}

	public static ServerLevel getDimension(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
		Identifier id = context.getArgument(name, Identifier.class);
		ServerLevel level = context.getSource().getServer().getLevel(ResourceKey.create(Registries.DIMENSION, id));
		if (level == null) throw new SimpleCommandExceptionType(new LiteralMessage("Unknown dimension: " + id)).create();
		return level;
	}
}
