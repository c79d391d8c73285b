// Stand-in for brigadier's CommandNode (com.mojang.brigadier.tree): a literal or argument node and its children.
package com.mojang.brigadier.tree;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

public class CommandNode<S> {
    public final String name;
    /** Null for a literal node. */
    public final ArgumentType<?> type;
    public final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    public Command<S> command;
    public Predicate<S> requirement = s -> true;
    public SuggestionProvider<S> suggestions;

    public CommandNode(String name, ArgumentType<?> type) { this.name = name; this.type = type; }

    /** Adds a child; a child of the same name is merged into the existing one. */
    public void addChild(CommandNode<S> child) {
        CommandNode<S> old = children.putIfAbsent(child.name, child);
        if (old != null && old != child) {
            if (child.command != null) old.command = child.command;
            child.children.values().forEach(old::addChild);
        }
    }
}
