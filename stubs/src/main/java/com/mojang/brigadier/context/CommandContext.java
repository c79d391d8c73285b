// Stand-in for brigadier's CommandContext (com.mojang.brigadier.context): the source and parsed arguments.
package com.mojang.brigadier.context;

import java.util.Map;

import com.mojang.brigadier.tree.CommandNode;

public class CommandContext<S> {
    private final S source;
    private final Map<String, Object> arguments;
    /** The last node the input reached. */
    public final CommandNode<S> node;

    public CommandContext(S source, Map<String, Object> arguments, CommandNode<S> node) {
        this.source = source;
        this.arguments = arguments;
        this.node = node;
    }

    public S getSource() { return source; }

    public <V> V getArgument(String name, Class<V> type) {
        Object v = arguments.get(name);
        if (v == null) throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        // A wrong type throws ClassCastException here; brigadier throws IllegalArgumentException.
        return type.cast(v);
    }
}
