// Stand-in for Brigadier's StringArgumentType: a single word, or the rest of the line.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;

public final class StringArgumentType {
    private StringArgumentType() {}

    public static ArgumentType<String> word() {
        return StringReader::readUnquotedString;
    }

    public static ArgumentType<String> greedyString() {
        return StringReader::readRemaining;
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }
}
