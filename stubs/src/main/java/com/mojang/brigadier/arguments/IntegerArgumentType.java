// Stand-in for Brigadier's IntegerArgumentType: a whole number no lower than a minimum.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class IntegerArgumentType implements ArgumentType<Integer> {
	private final int minimum;

	private IntegerArgumentType(int minimum) { this.minimum = minimum; }

	public static IntegerArgumentType integer(int min) { return new IntegerArgumentType(min); }

	public static int getInteger(CommandContext<?> context, String name) { return context.getArgument(name, Integer.class); }

	/**
	 * Bad numbers and too-low numbers share one error here; Brigadier raises separate ones.
	 */
	public Integer parse(StringReader reader) throws CommandSyntaxException {
		int start = reader.getCursor();
		String word = reader.readUnquotedString();
		try {
			int value = Integer.parseInt(word);
			if (value >= minimum) return value;
		} catch (NumberFormatException e) {
			// Reported below like a number under the minimum.
		}
		reader.setCursor(start);
		throw new CommandSyntaxException("Expected a whole number of at least " + minimum + " at position " + start + ", found '" + word + "'");
	}
}
