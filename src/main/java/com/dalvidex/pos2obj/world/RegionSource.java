/*
 * Builds, for a block selection, a block view that answers lookups in chunks the client has not
 * loaded. create walks the selection's chunk span and asks the integrated server to load the
 * missing chunks on its own thread. It then tries the on-disk cache for what is still missing and
 * counts the rest, appending warnings to the caller's list along the way. Each getter checks the
 * save map, then the cache map, then the client level, keyed by chunk coordinates. Both maps are
 * filled once in create and are only read afterwards.
 */
package com.dalvidex.pos2obj.world;

import com.dalvidex.pos2obj.compat.Compat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.CardinalLighting;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ColorResolver;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.level.material.FluidState;

/**
 * A {@link BlockAndTintGetter} that serves chunks that are <b>not</b> currently loaded on the
 * client, falling back to the {@link ClientLevel} for everything else.
 *
 * <p>Two sources fill in unloaded chunks:
 * <ol>
 *   <li><b>The integrated server's save</b> — singleplayer only, bounded by
 *       {@link #MAX_FETCH_CHUNKS}.</li>
 *   <li><b>The chunk cache</b> ({@link ChunkCache}) — for chunks the save could not provide.</li>
 * </ol>
 * Precedence is loaded-client &gt; save &gt; cache. Chunks no source can provide are counted and
 * reported.
 */
public final class RegionSource implements BlockAndTintGetter {

    /** Past this many unloaded chunks the save is not read and only the chunk cache is used. */
    private static final int  MAX_FETCH_CHUNKS = 1024;
    /**
     * Upper bound on waiting for the server-thread batch; on timeout get throws, and the catch in
     * fetchFromIntegratedServer turns that into a warning and an empty map.
     */
    private static final long LOAD_TIMEOUT_SECONDS = 180;

    /**
     * Answers every lookup outside the fetched and cached chunks, and is the only source for
     * lighting and height.
     */
    private final ClientLevel client;
    /** Chunks read off the integrated server's save. Empty on multiplayer. */
    private final Map<Long, ChunkAccess> fetched;
    /** Chunks decoded from the on-disk cache. */
    private final Map<Long, CachedChunk> cached;
    private final int missingChunks;

    /**
     * Instances come only from create, whose order of steps keeps the two maps' keys disjoint,
     * because the cache is asked only for chunks the save did not return.
     */
    private RegionSource(ClientLevel client, Map<Long, ChunkAccess> fetched,
                         Map<Long, CachedChunk> cached, int missingChunks) {
        this.client = client;
        this.fetched = fetched;
        this.cached = cached;
        this.missingChunks = missingChunks;
    }

    /** Chunks read off the singleplayer save. */
    public int fetchedChunks()  { return fetched.size(); }
    /** Chunks served from the on-disk cache. */
    public int cachedChunks()   { return cached.size(); }
    /** Chunks in range that neither source could provide — they export as air. */
    public int missingChunks()  { return missingChunks; }

    /**
     * Gathers chunk data for the selection's chunk span. Blocks until the integrated server has
     * loaded the chunks or the timeout passes.
     */
    public static RegionSource create(Minecraft mc, ClientLevel world, BlockPos min, BlockPos max, List<String> warnings) {
        List<ChunkPos> needed = new ArrayList<>();
        // The >> 4 shift rounds toward negative infinity, so negative coordinates land in the
        // right chunk (x = -1 and x = -16 both give chunk -1, x = -17 gives -2); both ends are
        // inclusive, so x from 10 to 40 covers chunks 0, 1 and 2.
        for (int cx = min.getX() >> 4; cx <= (max.getX() >> 4); cx++) {
            for (int cz = min.getZ() >> 4; cz <= (max.getZ() >> 4); cz++) {
                // Chunks the client already holds are not queued; the getters reach them through
                // the client level.
                if (!world.getChunkSource().hasChunk(cx, cz)) needed.add(new ChunkPos(cx, cz));
            }
        }
        // Every chunk is loaded, so both maps stay empty and every getter falls through to the
        // client.
        if (needed.isEmpty()) return new RegionSource(world, Map.of(), Map.of(), 0);

        Map<Long, ChunkAccess> fetched = fetchFromIntegratedServer(mc, world, needed, warnings);
        // Removing what the save returned means the cache is asked only for the remainder, which
        // gives the save precedence over the cache.
        needed.removeIf(p -> fetched.containsKey(Compat.chunkKey(p)));

        Map<Long, CachedChunk> cached = new HashMap<>();
        if (!needed.isEmpty()) {
            for (ChunkPos p : needed) {
                CachedChunk c = ChunkCache.load(mc, world, p, min.getY(), max.getY());
                // A null result means the cache had nothing for that chunk, so it stays in needed.
                if (c != null) cached.put(Compat.chunkKey(p), c);
            }
            needed.removeIf(p -> cached.containsKey(Compat.chunkKey(p)));
        }

        // What is left in needed came from neither source.
        int missing = needed.size();
        if (missing > 0) {
            // No singleplayer server means multiplayer, where only the chunk cache could have
            // helped.
            String hint = mc.getSingleplayerServer() == null
                    ? "visit them once so the chunk cache picks them up (see /pos scan)"
                    : "they could not be read from the save";
            warnings.add(missing + " chunk(s) in range are not available and export as air; " + hint);
        }
        return new RegionSource(world, fetched, cached, missing);
    }

    private static Map<Long, ChunkAccess> fetchFromIntegratedServer(
            Minecraft mc, ClientLevel world, List<ChunkPos> needed, List<String> warnings) {
        MinecraftServer server = mc.getSingleplayerServer();
        if (server == null) return Map.of();      // multiplayer — no save to read
        // Past the limit the save read is skipped entirely rather than done in part, so every
        // unloaded chunk goes to the cache.
        if (needed.size() > MAX_FETCH_CHUNKS) {
            warnings.add(needed.size() + " chunk(s) are not loaded, over the " + MAX_FETCH_CHUNKS
                    + "-chunk save-read limit; falling back to the chunk cache for all of them");
            return Map.of();
        }
        // The server dimension is matched to the client's by its key.
        ServerLevel serverWorld = server.getLevel(world.dimension());
        if (serverWorld == null) {
            warnings.add("integrated server has no world " + world.dimension().identifier());
            return Map.of();
        }
        try {
            // Chunk loads run on the server thread; the caller waits for the whole batch.
            final List<ChunkPos> batch = List.copyOf(needed);
            return server.submit(() -> {
                Map<Long, ChunkAccess> out = new HashMap<>();
                for (ChunkPos p : batch) {
                    try {
                        // The true flag lets the server load or generate the chunk rather than
                        // return only chunks it already holds.
                        ChunkAccess chunk = serverWorld.getChunk(
                                Compat.chunkX(p), Compat.chunkZ(p), ChunkStatus.FULL, true);
                        // A failure for one chunk leaves only that chunk out; the rest of the
                        // batch still loads.
                        if (chunk != null) out.put(Compat.chunkKey(p), chunk);
                    } catch (Exception ignored) { /* chunk missing/broken — cache fallback covers it */ }
                }
                return out;
            }).get(LOAD_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (Exception e) {
            // Covers timeout, interruption and failure of the task; all needed chunks then go on
            // to the cache.
            warnings.add("failed to read chunks from the save (" + e + "); trying the chunk cache");
            return Map.of();
        }
    }

    /**
     * Uses the same >> 4 block-to-chunk mapping as create, so lookups find the keys stored there.
     */
    private static long key(BlockPos pos) {
        return Compat.chunkKey(pos.getX() >> 4, pos.getZ() >> 4);
    }

    // ---- BlockAndTintGetter ----

    @Override public BlockState getBlockState(BlockPos pos) {
        // The isEmpty checks skip the map lookup for an unused source, for example fetched is
        // always empty on multiplayer.
        if (!fetched.isEmpty()) {
            ChunkAccess c = fetched.get(key(pos));
            if (c != null) return c.getBlockState(pos);
        }
        if (!cached.isEmpty()) {
            CachedChunk c = cached.get(key(pos));
            if (c != null) return c.getBlockState(pos);
        }
        return client.getBlockState(pos);
    }

    @Override public FluidState getFluidState(BlockPos pos) {
        if (!fetched.isEmpty()) {
            ChunkAccess c = fetched.get(key(pos));
            if (c != null) return c.getFluidState(pos);
        }
        if (!cached.isEmpty()) {
            CachedChunk c = cached.get(key(pos));
            if (c != null) return c.getFluidState(pos);
        }
        return client.getFluidState(pos);
    }

    @Override public BlockEntity getBlockEntity(BlockPos pos) {
        if (!fetched.isEmpty()) {
            ChunkAccess c = fetched.get(key(pos));
            if (c != null) return c.getBlockEntity(pos);
        }
        if (!cached.isEmpty()) {
            CachedChunk c = cached.get(key(pos));
            if (c != null) return c.getBlockEntity(pos);
        }
        return client.getBlockEntity(pos);
    }

    @Override public int getBlockTint(BlockPos pos, ColorResolver resolver) {
        if (!fetched.isEmpty()) {
            ChunkAccess c = fetched.get(key(pos));
            if (c != null) {
                // Noise biomes are stored at four-block resolution, so >> 2 turns block
                // coordinates into biome cells (x = 10 gives cell 2).
                Biome biome = c.getNoiseBiome(pos.getX() >> 2, pos.getY() >> 2, pos.getZ() >> 2).value();
                return resolver.getColor(biome, pos.getX(), pos.getZ());
            }
        }
        if (!cached.isEmpty()) {
            CachedChunk c = cached.get(key(pos));
            if (c != null) {
                Biome biome = c.getBiome(pos);
                // A null biome from the cache falls through to the client instead of using a
                // default.
                if (biome != null) return resolver.getColor(biome, pos.getX(), pos.getZ());
            }
        }
        return client.getBlockTint(pos, resolver);
    }

    /**
     * Lighting is always delegated to the client, even for positions served from fetched or cached
     * chunks.
     */
    @Override public CardinalLighting cardinalLighting() { return client.cardinalLighting(); }

    @Override public LevelLightEngine getLightEngine() { return client.getLightEngine(); }

    /**
     * Height and minimum Y come from the client level, so the vertical range matches the client
     * dimension.
     */
    @Override public int getHeight() { return client.getHeight(); }

    @Override public int getMinY() { return client.getMinY(); }
}
