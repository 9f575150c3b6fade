// Stand-in for the game's ServerLevel: the whole world, all air until commands place blocks; any chunk can be had; its maps.
package net.minecraft.server.level;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.material.MapColor;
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

    /** A map's data, or null before it is made. */
    @Override public MapItemSavedData getMapData(MapId id) { return maps.get(id.id()); }

    /**
     * Draws the map once, as if made by a player standing at x, z: it covers the 128x128 columns of the game's grid
     * around them, each pixel the map colour of the column's highest block that has one, else clear.
     */
    public void makeMap(MapId id, double x, double z) {
        maps.computeIfAbsent(id.id(), k -> {
            MapItemSavedData data = new MapItemSavedData();
            int left = 128 * (int) Math.floor((x + 64) / 128) - 64, top = 128 * (int) Math.floor((z + 64) / 128) - 64;
            for (int px = 0; px < 128; px++) {
                for (int pz = 0; pz < 128; pz++) {
                    ChunkAccess chunk = getChunk(left + px >> 4, top + pz >> 4, ChunkStatus.FULL, false);
                    for (int y = getMinY() + getHeight() - 1; chunk != null && y >= getMinY(); y--) {
                        int color = Blocks.mapColor(chunk.getBlockState(new BlockPos(left + px, y, top + pz)).getBlock());
                        if (color == MapColor.NONE) continue;
                        data.colors[px + pz * 128] = (byte) (color * 4 + 1);
                        break;
                    }
                }
            }
            return data;
        });
    }
}
