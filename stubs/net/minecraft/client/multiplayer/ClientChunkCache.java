// Stand-in for the game's ClientChunkCache: the chunks the client holds, those within a radius of the player's chunk.
package net.minecraft.client.multiplayer;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientChunkEvents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;

public final class ClientChunkCache {
    public static final int RADIUS = 2;

    private final ClientLevel level;
    private final ServerLevel world;
    private final Map<Long, LevelChunk> loaded = new LinkedHashMap<>();

    ClientChunkCache(ClientLevel level, ServerLevel world) {
        this.level = level;
        this.world = world;
    }

    public boolean hasChunk(int x, int z) { return loaded.containsKey(ChunkPos.pack(x, z)); }

    public LevelChunk getChunkNow(int x, int z) { return loaded.get(ChunkPos.pack(x, z)); }

    /** Unloads the chunks now out of range of the player's chunk and loads those come into it, firing the chunk events. */
    public void updateViewCenter(int centerX, int centerZ) {
        for (Iterator<LevelChunk> it = loaded.values().iterator(); it.hasNext(); ) {
            LevelChunk chunk = it.next();
            if (Math.abs(chunk.getPos().x() - centerX) > RADIUS || Math.abs(chunk.getPos().z() - centerZ) > RADIUS) {
                ClientChunkEvents.CHUNK_UNLOAD.invoker().onChunkUnload(level, chunk);
                it.remove();
            }
        }
        for (int x = centerX - RADIUS; x <= centerX + RADIUS; x++) {
            for (int z = centerZ - RADIUS; z <= centerZ + RADIUS; z++) {
                if (hasChunk(x, z)) continue;
                LevelChunk chunk = (LevelChunk) world.getChunk(x, z, ChunkStatus.FULL, true);
                loaded.put(ChunkPos.pack(x, z), chunk);
                ClientChunkEvents.CHUNK_LOAD.invoker().onChunkLoad(level, chunk);
            }
        }
    }
}
