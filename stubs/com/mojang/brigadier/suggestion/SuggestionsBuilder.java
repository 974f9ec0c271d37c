// Stand-in for Brigadier's SuggestionsBuilder: collects suggested strings.
package com.mojang.brigadier.suggestion;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
public class SuggestionsBuilder {
    private final List<String> list = new ArrayList<>();
    /**
     * Keeps every text; Brigadier skips a text equal to the remaining input.
     */
    public SuggestionsBuilder suggest(String text) { list.add(text); return this; }
    public CompletableFuture<Suggestions> buildFuture() { return CompletableFuture.completedFuture(new Suggestions(list)); }
}
