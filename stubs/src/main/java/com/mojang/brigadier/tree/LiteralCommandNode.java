// Stand-in for Brigadier's LiteralCommandNode: a node matched by one fixed word.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.RedirectModifier;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import org.jspecify.annotations.Nullable;

public class LiteralCommandNode<S> extends CommandNode<S> {
	private final String literal;

	public LiteralCommandNode(String literal, @Nullable Command<S> command, @Nullable CommandNode<S> redirect,
			@Nullable RedirectModifier<S> modifier, boolean forks) {
		super(command, redirect, modifier, forks);
		this.literal = literal;
	}

	@Override
	public String getName() { return literal; }

	/**
	 * Does not record this node on the context, which the dispatcher does afterwards; Brigadier's
	 * literal records itself.
	 */
	@Override
	public void parse(StringReader reader, CommandContextBuilder<S> context) throws CommandSyntaxException {
		int start = reader.getCursor();
		String word = reader.readUnquotedString();
		if (!word.equals(literal)) {
			reader.setCursor(start);
			throw new CommandSyntaxException("Expected '" + literal + "' at position " + start + ", found '" + word + "'");
		}
	}
}
