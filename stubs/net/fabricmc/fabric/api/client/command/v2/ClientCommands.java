// Stand-in for Fabric API's ClientCommands: builders typed for the client command source.
package net.fabricmc.fabric.api.client.command.v2;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;

public final class ClientCommands {
    private ClientCommands() {}

    public static ArgumentBuilder<FabricClientCommandSource> literal(String name) {
        return ArgumentBuilder.literal(name);
    }

    public static ArgumentBuilder<FabricClientCommandSource> argument(String name, ArgumentType<?> type) {
        return ArgumentBuilder.argument(name, type);
    }
}
