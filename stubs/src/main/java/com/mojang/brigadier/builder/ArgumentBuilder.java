// Stand-in for Brigadier's ArgumentBuilder: collects children, command and redirect of a node to build.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.RedirectModifier;
import com.mojang.brigadier.SingleRedirectModifier;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.List;

import org.jspecify.annotations.Nullable;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
	private final List<CommandNode<S>> children = new ArrayList<>();
	protected @Nullable Command<S> command;
	protected @Nullable CommandNode<S> target;
	protected @Nullable RedirectModifier<S> modifier;
	protected boolean forks;

	protected abstract T getThis();

	public abstract CommandNode<S> build();

	public T then(ArgumentBuilder<S, ?> child) {
		if (target != null) throw new IllegalStateException("Cannot add children to a redirected node");
		children.add(child.build());
		return getThis();
	}

	public T executes(Command<S> command) {
		this.command = command;
		return getThis();
	}

	public T redirect(CommandNode<S> target) {
		return forward(target, null, false);
	}

	/**
	 * A null source here ends the branch, where Brigadier passes on a singleton holding it; a null
	 * modifier fails only when run, where Brigadier makes a plain redirect.
	 */
	public T redirect(CommandNode<S> target, SingleRedirectModifier<S> modifier) {
		return forward(target, context -> {
			S source = modifier.apply(context);
			return source == null ? List.of() : List.of(source);
		}, false);
	}

	public T fork(CommandNode<S> target, RedirectModifier<S> modifier) {
		return forward(target, modifier, true);
	}

	private T forward(CommandNode<S> target, @Nullable RedirectModifier<S> modifier, boolean forks) {
		if (!children.isEmpty()) throw new IllegalStateException("Cannot forward a node with children");
		this.target = target;
		this.modifier = modifier;
		this.forks = forks;
		return getThis();
	}

	protected <N extends CommandNode<S>> N withChildren(N node) {
		children.forEach(node::addChild);
		return node;
	}
}
