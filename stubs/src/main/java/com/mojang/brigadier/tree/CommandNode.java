// Stand-in for Brigadier's CommandNode: one node of the command tree.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.RedirectModifier;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jspecify.annotations.Nullable;

public abstract class CommandNode<S> {
	private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
	private @Nullable Command<S> command;
	private final @Nullable CommandNode<S> redirect;
	private final @Nullable RedirectModifier<S> modifier;
	private final boolean forks;

	protected CommandNode(@Nullable Command<S> command, @Nullable CommandNode<S> redirect, @Nullable RedirectModifier<S> modifier, boolean forks) {
		this.command = command;
		this.redirect = redirect;
		this.modifier = modifier;
		this.forks = forks;
	}

	public abstract String getName();

	public abstract void parse(StringReader reader, CommandContextBuilder<S> context) throws CommandSyntaxException;

	public @Nullable Command<S> getCommand() { return command; }

	public @Nullable CommandNode<S> getRedirect() { return redirect; }

	public @Nullable RedirectModifier<S> getRedirectModifier() { return modifier; }

	public boolean isFork() { return forks; }

	public Collection<CommandNode<S>> getChildren() { return children.values(); }

	public @Nullable CommandNode<S> getChild(String name) { return children.get(name); }

	/**
	 * Adding a root node is not refused here, unlike Brigadier, which throws
	 * UnsupportedOperationException.
	 */
	public void addChild(CommandNode<S> node) {
		CommandNode<S> existing = children.putIfAbsent(node.getName(), node);
		if (existing == null) return;
		if (node.command != null) existing.command = node.command;
		for (CommandNode<S> child : node.getChildren()) existing.addChild(child);
	}
}
