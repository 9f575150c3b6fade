// Stand-in for Brigadier's Suggestions: the completions offered for a command line.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.Message;

import java.util.List;

public record Suggestions(List<Suggestion> list) {
    public record Suggestion(String text, Message tooltip) {}
}
