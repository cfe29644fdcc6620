// Stand-in for Brigadier's CommandContextBuilder: what parsing has gathered so far for one source.
package com.mojang.brigadier.context;

import com.mojang.brigadier.tree.CommandNode;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jspecify.annotations.Nullable;

public class CommandContextBuilder<S> {
	private final S source;
	private final Map<String, Object> arguments = new LinkedHashMap<>();
	private @Nullable CommandNode<S> node;
	private @Nullable CommandContextBuilder<S> child;

	public CommandContextBuilder(S source) { this.source = source; }

	public S getSource() { return source; }

	public CommandContextBuilder<S> withArgument(String name, Object value) {
		arguments.put(name, value);
		return this;
	}

	/**
	 * Only the latest node is kept, with no text range; Brigadier's builder records every parsed
	 * node with its range.
	 */
	public CommandContextBuilder<S> withNode(CommandNode<S> node) {
		this.node = node;
		return this;
	}

	public CommandContextBuilder<S> withChild(CommandContextBuilder<S> child) {
		this.child = child;
		return this;
	}

	public CommandContextBuilder<S> copy() {
		CommandContextBuilder<S> copy = new CommandContextBuilder<S>(source).withChild(child);
		copy.arguments.putAll(arguments);
		copy.node = node;
		return copy;
	}

	public CommandContext<S> build() {
		return new CommandContext<>(source, Map.copyOf(arguments), node == null ? null : node.getCommand(),
				child == null ? null : child.build(), node == null ? null : node.getRedirectModifier(), node != null && node.isFork());
	}
}
