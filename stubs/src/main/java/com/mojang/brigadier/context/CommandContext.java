// Stand-in for Brigadier's CommandContext: a parsed command as its source, arguments and command.
package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.RedirectModifier;

import java.util.Map;

import org.jspecify.annotations.Nullable;

public record CommandContext<S>(S getSource, Map<String, Object> arguments, @Nullable Command<S> getCommand,
		@Nullable CommandContext<S> getChild, @Nullable RedirectModifier<S> getRedirectModifier, boolean isForked) {
	public CommandContext<S> copyFor(S source) {
		return source == getSource ? this : new CommandContext<>(source, arguments, getCommand, getChild, getRedirectModifier, isForked);
	}

	/**
	 * For a primitive class the value is returned unchecked; Brigadier checks it against the
	 * wrapper type.
	 */
	@SuppressWarnings("unchecked")
	public <V> V getArgument(String name, Class<V> type) {
		Object value = arguments.get(name);
		if (value == null) throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
		if (!type.isPrimitive() && !type.isInstance(value))
			throw new IllegalArgumentException("Argument '" + name + "' is " + value.getClass().getName() + ", not " + type.getName());
		return (V) value;
	}
}
