// Stand-in for brigadier's CommandDispatcher (com.mojang.brigadier): a command tree that parses, executes and completes input.
package com.mojang.brigadier;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null);

    public CommandNode<S> getRoot() { return root; }

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        CommandContext<S> ctx = parse(root, new StringReader(input), source, new HashMap<>(), true);
        return ctx.node.command.run(ctx);
    }

    /** Completions for the last word of {@code input}. */
    public List<String> suggest(String input, S source) {
        // Brigadier has no such method; it completes through parse and getCompletionSuggestions,
        // which give a CompletableFuture, and can complete at any cursor, not only the last word.
        int start = input.lastIndexOf(' ') + 1;
        SuggestionsBuilder builder = new SuggestionsBuilder(input, start);
        try {
            CommandContext<S> ctx = parse(root, new StringReader(input.substring(0, Math.max(0, start - 1))), source, new HashMap<>(), false);
            for (CommandNode<S> c : ctx.node.children.values()) {
                if (!c.requirement.test(source)) continue;
                // Literals match case-sensitively here; brigadier compares lower-cased text.
                if (c.type == null && c.name.startsWith(builder.getRemaining())) builder.suggest(c.name);
                else if (c.suggestions != null) c.suggestions.getSuggestions(ctx, builder);
            }
        } catch (CommandSyntaxException e) {
            return List.of();
        }
        return builder.build().list();
    }

    /**
     * Matches the rest of the input against the children of {@code node} (literals first), trying
     * each in turn; when {@code run}, the input must end on a node that has a command.
     */
    private CommandContext<S> parse(CommandNode<S> node, StringReader r, S source, Map<String, Object> args, boolean run)
            throws CommandSyntaxException {
        if (!r.canRead()) {
            if (run && node.command == null) throw new CommandSyntaxException(() -> "Unknown or incomplete command");
            return new CommandContext<>(source, args, node);
        }
        if (node != root) {
            if (r.peek() != ' ') throw new CommandSyntaxException(() -> "Expected whitespace to end one argument, but found trailing data");
            r.skip();
        }
        int start = r.getCursor();
        CommandSyntaxException error = new CommandSyntaxException(() -> node == root ? "Unknown or incomplete command" : "Incorrect argument for command");
        // Takes the first child that parses the rest; brigadier tries only the literal matching
        // the next word when one does, else every argument.
        for (CommandNode<S> c : node.children.values().stream().sorted(Comparator.comparing(c -> c.type != null)).toList()) {
            if (!c.requirement.test(source)) continue;
            r.setCursor(start);
            Map<String, Object> a = new HashMap<>(args);
            try {
                if (c.type == null) {
                    if (!r.readUnquotedString().equals(c.name)) continue;
                } else {
                    a.put(c.name, c.type.parse(r));
                }
                return parse(c, r, source, a, run);
            } catch (CommandSyntaxException e) {
                error = e;
            }
        }
        throw error;
    }
}
