// Stand-in for brigadier's SuggestionsBuilder (com.mojang.brigadier.suggestion): collects completions for the last word.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class SuggestionsBuilder {
    private final String input;
    private final int start;
    private final List<String> list = new ArrayList<>();

    public SuggestionsBuilder(String input, int start) { this.input = input; this.start = start; }

    public String getRemaining() { return input.substring(start); }
    public SuggestionsBuilder suggest(String text) { list.add(text); return this; }
    /**
     * Keeps duplicates and insertion order; brigadier drops duplicates and sorts.
     */
    public Suggestions build() { return new Suggestions(List.copyOf(list)); }
    public CompletableFuture<Suggestions> buildFuture() { return CompletableFuture.completedFuture(build()); }
}
