// Stand-in for Brigadier's CommandDispatcher: parses space-separated command lines against the tree and runs them.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jspecify.annotations.Nullable;

public class CommandDispatcher<S> {
	private final RootCommandNode<S> root = new RootCommandNode<>();

	public RootCommandNode<S> getRoot() { return root; }

	public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
		LiteralCommandNode<S> built = command.build();
		root.addChild(built);
		// Returns the node held by the root, which is the earlier node when a literal of that name
		// was already registered and merged into; Brigadier returns the newly built node.
		return (LiteralCommandNode<S>) root.getChild(built.getName());
	}

	public int execute(String input, S source) throws CommandSyntaxException {
		return execute(parse(input, source));
	}

	public ParseResults<S> parse(String input, S source) {
		StringReader reader = new StringReader(input);
		CommandContextBuilder<S> start = new CommandContextBuilder<>(source);
		Failures<S> failures = new Failures<>();
		CommandContextBuilder<S> parsed = parseChildren(root, reader, start, failures);
		if (parsed != null) return new ParseResults<>(parsed, reader, Map.of());
		reader.setCursor(failures.position);
		return new ParseResults<>(start, reader, failures.errors);
	}

	public int execute(ParseResults<S> parse) throws CommandSyntaxException {
		String input = parse.getReader().getString();
		Map<CommandNode<S>, CommandSyntaxException> errors = parse.getExceptions();
		if (errors.size() == 1) throw errors.values().iterator().next();
		int at = parse.getReader().getCursor();
		if (!errors.isEmpty())
			throw new CommandSyntaxException(at == 0 ? "Unknown command: " + input : "Unknown or incorrect argument at position " + at + ": " + input);
		CommandContext<S> context = parse.getContext().build(), last = context;
		while (last.getChild() != null) last = last.getChild();
		Command<S> command = last.getCommand();
		if (command == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);

		boolean forked = false;
		List<S> sources = List.of(context.getSource());
		for (CommandContext<S> step = context; step.getChild() != null; step = step.getChild()) {
			forked |= step.isForked();
			RedirectModifier<S> modifier = step.getRedirectModifier();
			if (modifier == null) continue;
			List<S> next = new ArrayList<>();
			for (S source : sources) {
				try {
					next.addAll(modifier.apply(step.copyFor(source)));
				} catch (CommandSyntaxException e) {
					if (!forked) throw e;
				}
			}
			sources = next;
		}
		int result = 0, successes = 0;
		for (S source : sources) {
			try {
				result = command.run(last.copyFor(source));
				successes++;
			} catch (CommandSyntaxException e) {
				if (!forked) throw e;
			}
		}
		return forked ? successes : result;
	}

	private @Nullable CommandContextBuilder<S> parseChildren(CommandNode<S> node, StringReader reader,
			CommandContextBuilder<S> context, Failures<S> failures) {
		int start = reader.getCursor();
		List<CommandNode<S>> children = new ArrayList<>(node.getChildren());
		// Every child is tried, literals first, and the first that parses to the end wins;
		// Brigadier tries only the literal equal to the next word, or else only the argument
		// children.
		children.sort(Comparator.comparing(child -> !(child instanceof LiteralCommandNode)));
		for (CommandNode<S> child : children) {
			reader.setCursor(start);
			CommandContextBuilder<S> attempt = context.copy();
			try {
				child.parse(reader, attempt);
				if (reader.canRead() && reader.peek() != ' ')
					throw new CommandSyntaxException("Expected a space at position " + reader.getCursor() + " of: " + reader.getString());
			} catch (CommandSyntaxException e) {
				failures.add(start, child, e);
				continue;
			}
			attempt.withNode(child);
			if (!reader.canRead()) return attempt;
			reader.skip();
			CommandNode<S> redirect = child.getRedirect();
			CommandContextBuilder<S> rest = parseChildren(redirect != null ? redirect : child, reader,
					redirect != null ? new CommandContextBuilder<>(context.getSource()) : attempt, failures);
			if (rest != null) return redirect != null ? attempt.withChild(rest) : rest;
		}
		reader.setCursor(start);
		if (children.isEmpty())
			failures.add(start, node, new CommandSyntaxException("Unexpected text at position " + start + ": " + reader.getString()));
		return null;
	}

	private static final class Failures<S> {
		private int position = -1;
		private final Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();

		private void add(int at, CommandNode<S> node, CommandSyntaxException error) {
			if (at < position) return;
			if (at > position) errors.clear();
			position = at;
			errors.put(node, error);
		}
	}
}
