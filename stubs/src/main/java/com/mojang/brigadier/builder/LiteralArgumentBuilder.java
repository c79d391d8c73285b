// Stand-in for brigadier's LiteralArgumentBuilder (com.mojang.brigadier.builder): a fixed word.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.tree.CommandNode;

public class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {
    public LiteralArgumentBuilder(String literal) { super(new CommandNode<>(literal, null)); }
}
