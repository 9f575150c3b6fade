// Stand-in for Fabric API's ClientChunkEvents: fired as the client loads and unloads chunks.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.chunk.LevelChunk;

public final class ClientChunkEvents {
    private ClientChunkEvents() {}

    public static final Event<Load> CHUNK_LOAD = new Event<>(listeners -> (level, chunk) ->
            listeners.forEach(l -> l.onChunkLoad(level, chunk)));
    public static final Event<Unload> CHUNK_UNLOAD = new Event<>(listeners -> (level, chunk) ->
            listeners.forEach(l -> l.onChunkUnload(level, chunk)));

    @FunctionalInterface
    public interface Load {
        void onChunkLoad(ClientLevel level, LevelChunk chunk);
    }

    @FunctionalInterface
    public interface Unload {
        void onChunkUnload(ClientLevel level, LevelChunk chunk);
    }
}
