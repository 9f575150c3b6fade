// Stand-in for the game's ServerLevel: the whole world, all air until commands place blocks; any chunk can be had.
package net.minecraft.server.level;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.saveddata.maps.MapId;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

public final class ServerLevel extends Level {
    private final Map<Long, LevelChunk> chunks = new ConcurrentHashMap<>();
    private final List<Entity> entities = new CopyOnWriteArrayList<>();
    private final Map<Integer, MapItemSavedData> maps = new ConcurrentHashMap<>();

    /** The chunk, made (all air) when create is set and it does not exist yet; else null. */
    public ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean create) {
        long key = ChunkPos.pack(x, z);
        return create ? chunks.computeIfAbsent(key, k -> new LevelChunk(new ChunkPos(x, z))) : chunks.get(key);
    }

    public LevelChunk getChunkAt(BlockPos pos) {
        return (LevelChunk) getChunk(pos.getX() >> 4, pos.getZ() >> 4, ChunkStatus.FULL, true);
    }

    public void addFreshEntity(Entity entity) { entities.add(entity); }

    public List<Entity> getAllEntities() { return entities; }

    /** A map's data; a new map is blank. */
    @Override public MapItemSavedData getMapData(MapId id) {
        return maps.computeIfAbsent(id.id(), k -> new MapItemSavedData());
    }
}
