// Stand-in for Brigadier's CommandDispatcher: runs and completes command lines against the registered tree.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.List;

public final class CommandDispatcher<S> {
    private final ArgumentBuilder<S> root = ArgumentBuilder.literal("");

    public void register(ArgumentBuilder<S> command) {
        root.then(command);
    }

    /** Whether a registered command starts with this word. */
    public boolean hasCommand(String word) {
        return root.getChildren().stream().anyMatch(c -> c.getName().equals(word));
    }

    /** Runs the command line (without its slash); an unparsable line is an IllegalArgumentException. */
    public int execute(String input, S source) {
        CommandContext<S> context = new CommandContext<>(source);
        ArgumentBuilder<S> node = root;
        int pos = 0;
        while (pos < input.length()) {
            ArgumentBuilder<S> next = null;
            String error = "Incorrect argument for command: " + input.substring(pos);
            // Children are tried in registration order and the first that parses wins. Brigadier
            // instead tries a matching literal alone, and otherwise parses every child and keeps
            // the best result.
            for (ArgumentBuilder<S> child : node.getChildren()) {
                StringReader reader = new StringReader(input, pos);
                try {
                    if (child.parse(reader, context) && (reader.getCursor() == input.length() || input.charAt(reader.getCursor()) == ' ')) {
                        next = child;
                        pos = reader.getCursor() + 1;
                        break;
                    }
                } catch (IllegalArgumentException e) {
                    error = e.getMessage();
                }
            }
            // Brigadier's dispatcher reports this as a CommandSyntaxException, not an
            // IllegalArgumentException.
            if (next == null) throw new IllegalArgumentException(error);
            node = next;
        }
        if (node.getCommand() == null) throw new IllegalArgumentException("Unknown or incomplete command");
        return node.getCommand().run(context);
    }

    /** The completions for the last, unfinished word of the line. */
    public Suggestions complete(String input, S source) {
        // Suggestions come back at once here; Brigadier's getCompletionSuggestions returns a
        // CompletableFuture built from parse results.
        CommandContext<S> context = new CommandContext<>(source);
        ArgumentBuilder<S> node = root;
        int pos = 0;
        descend:
        while (true) {
            for (ArgumentBuilder<S> child : node.getChildren()) {
                StringReader reader = new StringReader(input, pos);
                try {
                    if (child.parse(reader, context) && reader.getCursor() < input.length() && input.charAt(reader.getCursor()) == ' ') {
                        node = child;
                        pos = reader.getCursor() + 1;
                        continue descend;
                    }
                } catch (IllegalArgumentException ignored) {
                }
            }
            break;
        }
        List<Suggestions.Suggestion> out = new ArrayList<>();
        for (ArgumentBuilder<S> child : node.getChildren()) {
            SuggestionProvider<S> provider = child.getSuggestions();
            if (child.isLiteral() && child.getName().startsWith(input.substring(pos))) {
                out.add(new Suggestions.Suggestion(child.getName(), null));
            } else if (provider != null) {
                out.addAll(provider.getSuggestions(context, new SuggestionsBuilder(input, pos)).join().list());
            }
        }
        return new Suggestions(out);
    }
}
