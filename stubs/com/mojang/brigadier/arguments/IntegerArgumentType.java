// Stand-in for Brigadier's IntegerArgumentType.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

public final class IntegerArgumentType {
    private IntegerArgumentType() {}

    public static ArgumentType<Integer> integer() {
        // No range check, unlike Brigadier's integer(min, max).
        return reader -> reader.readInt();
    }

    public static int getInteger(CommandContext<?> context, String name) {
        return context.getArgument(name, Integer.class);
    }
}
