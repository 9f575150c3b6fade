// Stand-in for Fabric API's ClientCommandRegistrationCallback: mods add their client commands here.
package net.fabricmc.fabric.api.client.command.v2;

import com.mojang.brigadier.CommandDispatcher;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.core.HolderLookup;

@FunctionalInterface
public interface ClientCommandRegistrationCallback {
    Event<ClientCommandRegistrationCallback> EVENT = new Event<>(listeners -> (dispatcher, registries) ->
            listeners.forEach(l -> l.register(dispatcher, registries)));

    void register(CommandDispatcher<FabricClientCommandSource> dispatcher, HolderLookup.Provider registryAccess);
}
