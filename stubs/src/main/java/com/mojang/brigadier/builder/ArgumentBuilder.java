// Stand-in for brigadier's ArgumentBuilder (com.mojang.brigadier.builder): builds a node in place.
package com.mojang.brigadier.builder;

import java.util.function.Predicate;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    protected final CommandNode<S> node;

    protected ArgumentBuilder(CommandNode<S> node) { this.node = node; }

    @SuppressWarnings("unchecked")
    protected T self() { return (T) this; }

    public T then(ArgumentBuilder<S, ?> child) { node.addChild(child.node); return self(); }
    public T executes(Command<S> command) { node.command = command; return self(); }
    public T requires(Predicate<S> requirement) { node.requirement = requirement; return self(); }
    /**
     * Gives the live node; brigadier builds a new one, so later builder calls don't reach it.
     */
    public CommandNode<S> build() { return node; }
}
