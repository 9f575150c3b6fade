/*
 * Mirrors client-side chunks to compressed NBT files under the game directory and reads them back
 * as CachedChunk snapshots. Chunk load and unload events feed onChunk, which serializes the chunk
 * on the event thread and hands the tag to a single background writer. The writer replaces each
 * file through a temporary sibling. Files are grouped by a per-server key, a sanitized dimension
 * name and a folder per 32x32-chunk region. A DISABLED marker file in the root turns capture off,
 * and stats and clear act only on the current server's folder.
 */
package com.dalvidex.pos2obj.world;

import com.dalvidex.pos2obj.compat.Compat;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientChunkEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;

public final class ChunkCache {
    private static final int FORMAT_VERSION = 1;
    private static final String ROOT_DIR = "pos2obj_cache";
    private static final String DISABLED_MARKER = "DISABLED";
    private static volatile Boolean enabledCache;

    private ChunkCache() {
    }

    /**
     * Server key per level, held weakly so levels the client drops can be collected. Only resolved
     * keys are stored.
     */
    private static final Map<ClientLevel, String> WORLD_KEYS = new WeakHashMap<>();
    /**
     * One daemon thread runs every write in submission order, so the latest event for a chunk is
     * the last one written. Because the thread is a daemon, it does not keep the JVM alive, and
     * pending writes can be dropped at exit.
     */
    private static final ExecutorService WRITER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "pos2obj-chunk-cache");
        t.setDaemon(true);
        return t;
    });

    public static void init() {
        // Both load and unload take a snapshot, so the file reflects the chunk as it arrived and
        // again as it left the client.
        ClientChunkEvents.CHUNK_LOAD.register(ChunkCache::onChunk);
        ClientChunkEvents.CHUNK_UNLOAD.register(ChunkCache::onChunk);
    }

    private static void onChunk(ClientLevel world, LevelChunk chunk) {
        Minecraft mc = Minecraft.getInstance();
        // isEnabled checks for the marker file on disk on every chunk event.
        if (mc != null && isEnabled(mc)) {
            // Any exception from serialization or path building silently drops this snapshot.
            try {
                String key = WORLD_KEYS.get(world);
                if (key == null) {
                    key = serverKey(mc);
                    // An "unknown" key is not stored, so a later event retries the lookup once a
                    // server or world is known. Until then, files land under the unknown folder.
                    if (!"unknown".equals(key)) {
                        WORLD_KEYS.put(world, key);
                    }
                }

                // serialize on the calling thread, write in the background
                CompoundTag nbt = serialize(world, chunk);
                Path file = chunkFile(mc, key, world, chunk.getPos());
                // The lambda captures only the finished tag and path, so the worker never touches
                // the live chunk.
                WRITER.execute(() -> writeQuietly(nbt, file));
            } catch (Exception e) {
            }

        }
    }

    private static void writeQuietly(CompoundTag nbt, Path file) {
        try {
            Files.createDirectories(file.getParent());
            // Writing to .tmp and then moving it means the .nbt file is replaced as a whole. stats
            // counts only .nbt files, so a leftover .tmp file is not included.
            Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
            NbtIo.writeCompressed(nbt, tmp);
            // If the file system cannot move atomically, the resulting IOException is swallowed
            // and this snapshot is not saved.
            Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
        }

    }

    public static Path root(Minecraft mc) {
        return mc.gameDirectory.toPath().resolve(ROOT_DIR);
    }

    public static boolean isEnabled(Minecraft mc) {
        // Capture is on unless the marker exists; the root directory itself need not exist.
        return !Files.exists(root(mc).resolve(DISABLED_MARKER));
    }

    public static void setEnabled(Minecraft mc, boolean enabled) throws IOException {
        Path marker = root(mc).resolve(DISABLED_MARKER);
        if (enabled) {
            Files.deleteIfExists(marker);
        } else {
            Files.createDirectories(root(mc));
            // The text is informational; only the marker's presence matters.
            Files.writeString(marker, "chunk caching disabled by /pos cache off\n");
        }

    }

    /** Returns the number of cached chunk files and their total size in bytes. */
    public static long[] stats(Minecraft mc) {
        // The walk covers all dimensions under the current server key. A file whose size cannot be
        // read is still counted but adds nothing to the byte total.
        Path dir = root(mc).resolve(serverKey(mc));
        long[] out = new long[]{0L, 0L};
        if (!Files.isDirectory(dir)) {
            return out;
        } else {
            try (Stream<Path> s = Files.walk(dir)) {
                s.filter(p -> p.toString().endsWith(".nbt")).forEach(p -> {
                    out[0] += 1L;

                    try {
                        out[1] += Files.size(p);
                    } catch (IOException e1) {
                    }

                });
            } catch (IOException e) {
            }

            return out;
        }
    }

    public static long clear(Minecraft mc) {
        // The walk includes the server folder itself, so that folder is removed once it is empty.
        // The return value counts only deleted .nbt files, not .tmp files or directories, and
        // failed deletions are skipped.
        Path dir = root(mc).resolve(serverKey(mc));
        if (!Files.isDirectory(dir)) {
            return 0L;
        } else {
            long[] n = new long[]{0L};

            // reverse order so files are deleted before their directories
            try (Stream<Path> s = Files.walk(dir)) {
                s.sorted((a, b) -> b.compareTo(a)).forEach(p -> {
                    try {
                        if (Files.deleteIfExists(p) && p.toString().endsWith(".nbt")) {
                            n[0] += 1L;
                        }
                    } catch (IOException e1) {
                    }

                });
            } catch (IOException e) {
            }

            return n[0];
        }
    }

    public static String serverKey(Minecraft mc) {
        ServerData entry = mc.getCurrentServer();
        if (entry != null && entry.ip != null) {
            return "mp_" + sanitize(entry.ip);
        } else {
            MinecraftServer server = mc.getSingleplayerServer();
            return server != null ? "sp_" + sanitize(server.getWorldData().getLevelName()) : "unknown";
        }
    }

    private static String sanitize(String s) {
        // Lower-cases the string, then replaces every run of characters outside a-z, 0-9, '.', '_'
        // and '-' with a single underscore, so "My World!" becomes "my_world_".
        return s.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9._-]+", "_");
    }

    /**
     * Recomputes the server key on every call rather than reading WORLD_KEYS.
     */
    public static Path chunkFile(Minecraft mc, ClientLevel world, ChunkPos pos) {
        return chunkFile(mc, serverKey(mc), world, pos);
    }

    private static Path chunkFile(Minecraft mc, String serverKey, ClientLevel world, ChunkPos pos) {
        Identifier dim = world.dimension().identifier();
        // The layout is root/key/dimension/r.RX.RZ/c.CX.CZ.nbt, where each region number is the
        // chunk coordinate shifted right by 5 (floor division by 32). Chunk (-1, 40) in
        // minecraft:the_nether goes to minecraft_the_nether/r.-1.1/c.-1.40.nbt.
        return root(mc).resolve(serverKey).resolve(sanitize(dim.getNamespace() + "_" + dim.getPath())).resolve("r." + (Compat.chunkX(pos) >> 5) + "." + (Compat.chunkZ(pos) >> 5)).resolve("c." + Compat.chunkX(pos) + "." + Compat.chunkZ(pos) + ".nbt");
    }

    public static boolean has(Minecraft mc, ClientLevel world, ChunkPos pos) {
        return Files.isRegularFile(chunkFile(mc, world, pos));
    }

    private static CompoundTag serialize(ClientLevel world, LevelChunk chunk) {
        Registry<Biome> biomes = world.registryAccess().lookupOrThrow(Registries.BIOME);
        ChunkPos cp = chunk.getPos();
        CompoundTag root = new CompoundTag();
        root.putInt("v", FORMAT_VERSION);
        root.putInt("x", Compat.chunkX(cp));
        root.putInt("z", Compat.chunkZ(cp));
        int bottom = chunk.getMinSectionY();
        root.putInt("bottomSection", bottom);
        ListTag sections = new ListTag();
        LevelChunkSection[] arr = chunk.getSections();

        for(int i = 0; i < arr.length; ++i) {
            LevelChunkSection section = arr[i];
            // Null and all-air sections are left out, and on read they come back as air.
            if (section != null && !section.hasOnlyAir()) {
                // Array slot i holds section Y bottom + i. That value is stored as "y", so reading
                // does not depend on list position.
                int sy = bottom + i;
                // Insertion order assigns ids 0, 1, 2 and so on in first-seen order. The palette
                // list is written in that same order, so each id indexes into it.
                Map<BlockState, Integer> palette = new LinkedHashMap<>();
                int[] idx = new int[4096];

                for(int y = 0; y < 16; ++y) {
                    for(int z = 0; z < 16; ++z) {
                        for(int x = 0; x < 16; ++x) {
                            BlockState s = section.getBlockState(x, y, z);
                            Integer id = palette.get(s);
                            if (id == null) {
                                id = palette.size();
                                palette.put(s, id);
                            }

                            // Uses the same y-z-x layout that CachedChunk.getBlockState reads.
                            idx[(y * 16 + z) * 16 + x] = id;
                        }
                    }
                }

                CompoundTag sec = new CompoundTag();
                sec.putInt("y", sy);
                ListTag pal = new ListTag();

                for (BlockState s : palette.keySet()) {
                    pal.add(NbtUtils.writeBlockState(s));
                }

                sec.put("palette", pal);
                // small palettes fit in one byte per block
                if (palette.size() <= 256) {
                    byte[] b = new byte[4096];

                    for(int k = 0; k < 4096; ++k) {
                        // Ids 128-255 wrap to negative bytes, so 200 is stored as -56. deserialize
                        // masks with 255 to recover 200.
                        b[k] = (byte)idx[k];
                    }

                    sec.putByteArray("blocks", b);
                } else {
                    sec.putIntArray("blocks", idx);
                }

                ListTag bio = new ListTag();

                for(int by = 0; by < 4; ++by) {
                    for(int bz = 0; bz < 4; ++bz) {
                        for(int bx = 0; bx < 4; ++bx) {
                            // getNoiseBiome takes quart coordinates (block / 4), so chunk x 3 with
                            // bx 2 asks for quart 14. Each section gets 64 ids in by-bz-bx order.
                            Biome biome = chunk.getNoiseBiome(Compat.chunkX(cp) * 4 + bx, sy * 4 + by, Compat.chunkZ(cp) * 4 + bz).value();
                            Identifier id = biomes.getKey(biome);
                            // A biome with no registry key is written as plains.
                            bio.add(StringTag.valueOf(id == null ? "minecraft:plains" : id.toString()));
                        }
                    }
                }

                sec.put("biomes", bio);
                sections.add(sec);
            }
        }

        root.put("sections", sections);
        ListTag bes = new ListTag();

        for (BlockEntity be : chunk.getBlockEntities().values()) {
            try {
                // Full metadata adds the id and the x/y/z position that deserialize reads back. A
                // block entity that fails to save is skipped.
                bes.add(be.saveWithFullMetadata(world.registryAccess()));
            } catch (Exception e) {
            }
        }

        root.put("block_entities", bes);
        return root;
    }

    /**
     * minY and maxY are block heights reduced to section numbers, so -64 and 319 keep sections -4
     * through 19 inclusive. A missing file, or any read or decode error (including a palette index
     * out of range), gives null.
     */
    public static CachedChunk load(Minecraft mc, ClientLevel world, ChunkPos pos, int minY, int maxY) {
        Path file = chunkFile(mc, world, pos);
        if (!Files.isRegularFile(file)) {
            return null;
        } else {
            try {
                CompoundTag root = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
                return deserialize(world, root, minY >> 4, maxY >> 4);
            } catch (Exception e) {
                return null;
            }
        }
    }

    private static CachedChunk deserialize(ClientLevel world, CompoundTag root, int minSection, int maxSection) {
        Registry<Biome> biomeRegistry = world.registryAccess().lookupOrThrow(Registries.BIOME);
        // Fallback for missing or unknown biome ids; it is null if the registry has no plains
        // entry.
        Biome plains = biomeRegistry.get(Identifier.fromNamespaceAndPath("minecraft", "plains")).map(Holder::value).orElse(null);
        // A file without bottomSection defaults to 0.
        int bottom = root.getIntOr("bottomSection", 0);
        CachedChunk chunk = new CachedChunk(bottom, world.registryAccess());
        ListTag sections = root.getListOrEmpty("sections");

        for(int i = 0; i < sections.size(); ++i) {
            CompoundTag sec = sections.getCompoundOrEmpty(i);
            int sy = sec.getIntOr("y", 0);
            // Sections outside the requested height band are dropped.
            if (sy >= minSection && sy <= maxSection) {
                ListTag pal = sec.getListOrEmpty("palette");
                List<BlockState> palette = new ArrayList<>(pal.size());

                for(int k = 0; k < pal.size(); ++k) {
                    palette.add(NbtUtils.readBlockState(BuiltInRegistries.BLOCK, pal.getCompoundOrEmpty(k)));
                }

                BlockState[] states = new BlockState[4096];
                Tag el = sec.get("blocks");
                int k;
                if (el != null && el.getId() == Tag.TAG_BYTE_ARRAY) {
                    byte[] b = sec.getByteArray("blocks").orElse(new byte[0]);

                    // A shorter array leaves the remaining states null, which getBlockState treats
                    // as air.
                    for(k = 0; k < Math.min(4096, b.length); ++k) {
                        states[k] = palette.get(b[k] & 255);
                    }
                } else if (el != null) {
                    int[] ia = sec.getIntArray("blocks").orElse(new int[0]);

                    for(k = 0; k < Math.min(4096, ia.length); ++k) {
                        states[k] = palette.get(ia[k]);
                    }
                }

                Biome[] biomes = new Biome[64];
                ListTag bio = sec.getListOrEmpty("biomes");

                // All 64 cells are filled; missing, unparsable or unregistered ids fall back to
                // plains.
                for(k = 0; k < 64; ++k) {
                    Biome b = plains;
                    if (k < bio.size()) {
                        Identifier ident = Identifier.tryParse(bio.getStringOr(k, ""));
                        if (ident != null) {
                            b = biomeRegistry.get(ident).map(Holder::value).orElse(plains);
                        }
                    }

                    biomes[k] = b;
                }

                chunk.putSection(sy, states, biomes);
            }
        }

        ListTag bes = root.getListOrEmpty("block_entities");

        for(int i = 0; i < bes.size(); ++i) {
            CompoundTag be = bes.getCompoundOrEmpty(i);
            // The position comes from the tag itself, and absent coordinates default to 0.
            // Building the BlockEntity waits until CachedChunk.getBlockEntity asks for it.
            BlockPos pos = new BlockPos(be.getIntOr("x", 0), be.getIntOr("y", 0), be.getIntOr("z", 0));
            chunk.putBlockEntityNbt(pos, be);
        }

        return chunk;
    }
}
