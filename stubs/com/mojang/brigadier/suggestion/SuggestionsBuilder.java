// Stand-in for Brigadier's SuggestionsBuilder: collects completions for the text from start on.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public final class SuggestionsBuilder {
    private final String input;
    private final int start;
    private final List<Suggestions.Suggestion> result = new ArrayList<>();

    public SuggestionsBuilder(String input, int start) {
        this.input = input;
        this.start = start;
    }

    public int getStart() { return start; }

    public String getRemaining() { return input.substring(start); }

    public SuggestionsBuilder suggest(String text, Message tooltip) {
        // Unlike Brigadier, a text equal to the remaining input is still added, and buildFuture
        // neither sorts nor drops duplicates.
        result.add(new Suggestions.Suggestion(text, tooltip));
        return this;
    }

    public SuggestionsBuilder createOffset(int start) {
        return new SuggestionsBuilder(input, start);
    }

    public CompletableFuture<Suggestions> buildFuture() {
        return CompletableFuture.completedFuture(new Suggestions(List.copyOf(result)));
    }
}
