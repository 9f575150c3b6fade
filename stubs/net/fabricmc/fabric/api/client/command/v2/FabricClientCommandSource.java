// Stand-in for Fabric API's FabricClientCommandSource: who ran a client command, and where its chat lines go.
package net.fabricmc.fabric.api.client.command.v2;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public final class FabricClientCommandSource {
    private final Minecraft client;
    private final Consumer<Component> chat;

    public FabricClientCommandSource(Minecraft client, Consumer<Component> chat) {
        this.client = client;
        this.chat = chat;
    }

    public void sendFeedback(Component message) {
        chat.accept(message);
    }

    public void sendError(Component message) {
        // Fabric API shows errors in red; this stub sends them to chat unchanged, the same as
        // feedback.
        chat.accept(message);
    }

    public Minecraft getClient() { return client; }

    public Player getPlayer() { return client.player; }

    public ClientLevel getLevel() { return client.level; }
}
