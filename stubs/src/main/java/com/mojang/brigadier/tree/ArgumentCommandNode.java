// Stand-in for Brigadier's ArgumentCommandNode: a node that reads a named argument.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.RedirectModifier;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import org.jspecify.annotations.Nullable;

public class ArgumentCommandNode<S, T> extends CommandNode<S> {
	private final String name;
	private final ArgumentType<T> type;

	public ArgumentCommandNode(String name, ArgumentType<T> type, @Nullable Command<S> command,
			@Nullable CommandNode<S> redirect, @Nullable RedirectModifier<S> modifier, boolean forks) {
		super(command, redirect, modifier, forks);
		this.name = name;
		this.type = type;
	}

	@Override
	public String getName() { return name; }

	/**
	 * Stores only the bare value; Brigadier stores it with its text range and also records this
	 * node.
	 */
	@Override
	public void parse(StringReader reader, CommandContextBuilder<S> context) throws CommandSyntaxException {
		context.withArgument(name, type.parse(reader));
	}
}
