// Stand-in for Brigadier's argument builders: one node of the command tree, a literal word or a typed argument.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.ArrayList;
import java.util.List;

public final class ArgumentBuilder<S> {
    private final String name;
    private final ArgumentType<?> type; // null for a literal
    private final List<ArgumentBuilder<S>> children = new ArrayList<>();
    private Command<S> command;
    private SuggestionProvider<S> suggestions;

    private ArgumentBuilder(String name, ArgumentType<?> type) {
        this.name = name;
        this.type = type;
    }

    public static <S> ArgumentBuilder<S> literal(String name) {
        return new ArgumentBuilder<>(name, null);
    }

    public static <S> ArgumentBuilder<S> argument(String name, ArgumentType<?> type) {
        return new ArgumentBuilder<>(name, type);
    }

    public ArgumentBuilder<S> then(ArgumentBuilder<S> child) {
        children.add(child);
        return this;
    }

    public ArgumentBuilder<S> executes(Command<S> command) {
        this.command = command;
        return this;
    }

    public ArgumentBuilder<S> suggests(SuggestionProvider<S> provider) {
        this.suggestions = provider;
        return this;
    }

    public String getName() { return name; }

    public boolean isLiteral() { return type == null; }

    public List<ArgumentBuilder<S>> getChildren() { return children; }

    public Command<S> getCommand() { return command; }

    public SuggestionProvider<S> getSuggestions() { return suggestions; }

    /** Reads this node off the reader into the context; false when the text there is not this node. */
    public boolean parse(StringReader reader, CommandContext<S> context) {
        int start = reader.getCursor();
        // A literal that does not match returns false here and leaves the cursor past the word it
        // read; Brigadier's literal nodes throw a syntax error there instead.
        if (type == null) return reader.readUnquotedString().equals(name);
        Object value = type.parse(reader);
        if (reader.getCursor() == start) return false;
        context.putArgument(name, value);
        return true;
    }
}
