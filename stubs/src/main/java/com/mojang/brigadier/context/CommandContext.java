// Stand-in for Brigadier's CommandContext: a parsed command as its source, arguments and command.
package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.RedirectModifier;

import java.util.Map;

import org.jspecify.annotations.Nullable;

public class CommandContext<S> {
    private final S source;
    private final String input;
    private final Map<String, Object> arguments;
    private final @Nullable Command<S> command;
    private final @Nullable CommandContext<S> child;
    private final @Nullable RedirectModifier<S> modifier;
    private final boolean forks;

    public CommandContext(S source, String input, Map<String, Object> arguments, @Nullable Command<S> command,
                          @Nullable CommandContext<S> child, @Nullable RedirectModifier<S> modifier, boolean forks) {
        this.source = source;
        this.input = input;
        this.arguments = arguments;
        this.command = command;
        this.child = child;
        this.modifier = modifier;
        this.forks = forks;
    }

    public CommandContext<S> copyFor(S source) {
        return source == this.source ? this : new CommandContext<>(source, input, arguments, command, child, modifier, forks);
    }

    public S getSource() {
        return source;
    }

    public String getInput() {
        return input;
    }

    @SuppressWarnings("unchecked")
    public <V> V getArgument(String name, Class<V> type) {
        Object value = arguments.get(name);
        if (value == null) throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        if (!type.isPrimitive() && !type.isInstance(value))
            throw new IllegalArgumentException("Argument '" + name + "' is " + value.getClass().getName() + ", not " + type.getName());
        return (V) value;
    }

    public @Nullable Command<S> getCommand() {
        return command;
    }

    public @Nullable CommandContext<S> getChild() {
        return child;
    }

    public @Nullable RedirectModifier<S> getRedirectModifier() {
        return modifier;
    }

    public boolean isForked() {
        return forks;
    }
}
