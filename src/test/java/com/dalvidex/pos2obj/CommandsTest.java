/*
 * Checks the /pos commands end to end by starting a game in a temporary directory with the Game
 * helper and typing chat commands into it. Replies are compared with exact text for the selection,
 * config, tab completion, chunk cache and scan commands. The tests also check the files the mod
 * writes or removes under that directory. Game.settle runs after every test.
 */
package com.dalvidex.pos2obj;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

import com.dalvidex.pos2obj.world.ChunkCache;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommandsTest {
    /**
     * Game directory for each test. The config, export output and chunk cache all live under it.
     */
    @TempDir Path dir;

    @AfterEach
    void settle() throws Exception {
        // Runs before JUnit deletes the temporary directory.
        Game.settle(dir);
    }

    @Test
    void startsAndMarksTheSelection() throws Exception {
        Game game = new Game(dir);
        assertTrue(game.started.startsWith("[Fabric Loader] Loading mod pos2obj 1.0.0\n"), game.started);
        assertEquals("Start: unset, end: unset.\n", game.type("/pos status"));
        // With no coordinates, the start here is 0, 64, 0.
        assertEquals("Start set to 0, 64, 0.\n", game.type("/pos start"));
        // 48 counts corners inclusively: x 0..3 is 4, y 64..66 is 3 and z 0..3 is 4, so 4 × 3 × 4.
        assertEquals("End set to 3, 66, 3. Selection: 48 blocks.\n"
                + "Both corners are set: /pos export [name] [options] writes the OBJ.\n", game.type("/pos end 3 66 3"));
        assertEquals("Start: 0, 64, 0, end: 3, 66, 3. Selection: 48 blocks.\n", game.type("/pos status"));
        // type takes several commands and returns their replies joined in order.
        assertEquals("Selection cleared.\nStart: unset, end: unset.\n", game.type("/pos clear", "/pos status"));
    }

    @Test
    void exportNeedsASelectionWithinTheLimit() throws Exception {
        Game game = new Game(dir);
        assertTrue(game.type("/pos export").contains("No selection"));
        Files.createDirectories(dir.resolve("config"));
        // The limit is written after the game has started and applies to the very next export, so
        // the config is read when the command runs.
        Files.writeString(dir.resolve("config/pos2obj.json"), "{\"maxSelectionBlocks\": 10}");
        String out = game.type("/pos start 0 64 0", "/pos end 3 66 3", "/pos export big");
        assertTrue(out.contains("Selection too large: 48 blocks, the limit is 10"), out);
        // A refused export leaves no output folder.
        assertFalse(Files.exists(dir.resolve("pos2obj/big")));
    }

    @Test
    void configIsReadLiveAndFallsBackOnErrors() throws Exception {
        Game game = new Game(dir);
        Path file = dir.resolve("config/pos2obj.json");
        // The first /pos config writes a default file holding 16000000 and a readme entry.
        assertEquals("Max selection: 16000000 blocks. Config file: " + file + "\n", game.type("/pos config"));
        String written = Files.readString(file);
        assertTrue(written.contains("\"_readme\"") && written.contains("\"maxSelectionBlocks\": 16000000"), written);

        // The offsets 2, 4 and 6 make each edit newer than the one before, so a check by
        // modification time sees every change.
        edit(file, "{\"maxSelectionBlocks\": 100}", 2);
        assertTrue(game.type("/pos config").startsWith("Max selection: 100 blocks."));
        edit(file, "{\"maxSelectionBlocks\": 0}", 4);
        String out = game.type("/pos config");
        // A value below 1 is reported, and the default stays in use.
        assertTrue(out.startsWith("Max selection: 16000000 blocks.") && out.contains("Config problem: maxSelectionBlocks must be at least 1"), out);
        // Truncated JSON fails in Gson. The reply names the Gson exception and falls back to the
        // default.
        edit(file, "{\"maxSelectionBlocks\": ", 6);
        out = game.type("/pos config");
        assertTrue(out.startsWith("Max selection: 16000000 blocks.") && out.contains("Config problem: com.google.gson"), out);

        Files.writeString(file, "{\"maxSelectionBlocks\": 200}"); // same size, maybe the same time: only reload sees it
        Files.setLastModifiedTime(file, FileTime.fromMillis(Files.getLastModifiedTime(file).toMillis()));
        // Reload replies with its own line, followed by the status that now shows 200.
        assertTrue(game.type("/pos config reload").startsWith("Config reloaded.\nMax selection: 200 blocks."));
    }

    /**
     * Sets the modification time seconds into the future, so the edit differs from any earlier
     * check even on a coarse file clock.
     */
    private static void edit(Path file, String json, int secondsAhead) throws Exception {
        Files.writeString(file, json);
        Files.setLastModifiedTime(file, FileTime.fromMillis(System.currentTimeMillis() + secondsAhead * 1000L));
    }

    @Test
    void tabOffersTheUnusedExportOptions() throws Exception {
        Game game = new Game(dir);
        // A partial word lists only the matching options, one per line, as "name - description".
        assertEquals("bake - Bake block faces onto texture sheets, with fewer quads\n", game.type("/pos export house b\t"));
        assertEquals("uv8 - Bake 8 px per block face\nuv16 - Bake 16 px per block face (default)\nuv32 - Bake 32 px per block face\n"
                + "uv64 - Bake 64 px per block face\nuv128 - Bake 128 px per block face\n", game.type("/pos export house bake u\t"));
        String all = game.type("/pos export house bake \t");
        assertTrue(all.contains("separate - ") && all.contains("max8192 - "), all);
        // Options already on the line are not offered again.
        assertFalse(all.contains("bake - "), all);
    }

    @Test
    void chunkCacheKeepsTheChunksTheClientSaw() throws Exception {
        Game game = new Game(dir);
        // Singleplayer caches go under sp_ followed by the world's folder name.
        Path server = dir.resolve("pos2obj_cache/sp_new_world");
        // Block 100, 120 lies in chunk 6, 7 (100 >> 4 and 120 >> 4), which is in region 0, 0 (6 >>
        // 5 and 7 >> 5).
        Path chunk = server.resolve("minecraft_overworld/r.0.0/c.6.7.nbt");
        assertTrue(game.type("/pos cache").startsWith("Chunk cache: on, server sp_new_world, "));
        // Visiting the block lets the client see its chunk. Moving back away leaves the cache file
        // as the chunk's copy.
        game.type("/setblock 100 70 120 minecraft:oak_planks", "/tp 100 64 120", "/tp 0 64 0");
        assertTrue(Game.eventually(() -> Files.exists(chunk)));
        Minecraft mc = Minecraft.getInstance();
        // Loads the cached chunk for Y -64..319 and finds the placed planks in it.
        assertEquals("minecraft:oak_planks", ChunkCache.load(mc, mc.level, new ChunkPos(6, 7), -64, 319)
                .getBlockState(new BlockPos(100, 70, 120)).toString());
        assertTrue(Game.eventually(() -> game.type("/pos cache status").equals("Chunk cache: on, server sp_new_world, 50 chunk file(s), 0.0 MB.\n")));

        assertEquals("Chunk cache off.\n", game.type("/pos cache off"));
        // The off state is kept as a DISABLED marker file in the cache root.
        assertTrue(Files.exists(dir.resolve("pos2obj_cache/DISABLED")));
        assertTrue(game.type("/pos cache").startsWith("Chunk cache: off,"));
        game.type("/tp 1000 64 1000");
        Thread.sleep(300);
        // 1000 lies in chunk 62 and region 1. No file appears there while the cache is off.
        assertFalse(Files.exists(server.resolve("minecraft_overworld/r.1.1/c.62.62.nbt")));
        assertEquals("Chunk cache on.\n", game.type("/pos cache on"));
        assertFalse(Files.exists(dir.resolve("pos2obj_cache/DISABLED")));
        // Clearing removes the 50 files counted earlier.
        assertEquals("Chunk cache cleared: 50 file(s) removed.\n", game.type("/pos cache clear"));
        assertTrue(game.type("/pos cache").contains(" 0 chunk file(s)"));
    }

    @Test
    void multiplayerCachesUnderTheServerAddress() throws Exception {
        Game game = new Game(dir, "--quickPlayMultiplayer", "play.example:25565");
        // A multiplayer cache folder is mp_ followed by the server address, with the colon turned
        // into an underscore.
        assertTrue(game.type("/pos cache").startsWith("Chunk cache: on, server mp_play.example_25565, "));
        // Chunk -2, -2 lies in region -1, -1.
        assertTrue(Game.eventually(() -> Files.exists(dir.resolve("pos2obj_cache/mp_play.example_25565/minecraft_overworld/r.-1.-1/c.-2.-2.nbt"))));
    }

    @Test
    void scanCountsLoadedCachedAndMissingChunks() throws Exception {
        Game game = new Game(dir, "--quickPlayMultiplayer", "localhost");
        // In this multiplayer session, chunks outside the loaded range can only come from the
        // cache.
        game.type("/tp 80 64 0", "/tp 0 64 0"); // chunks x 3..7 seen, x -2..2 loaded
        assertTrue(Game.eventually(() -> Files.exists(dir.resolve("pos2obj_cache/mp_localhost/minecraft_overworld/r.0.0/c.7.0.nbt"))));
        String out = game.type("/pos start 40 64 0", "/pos end 130 64 0", "/pos scan");
        // x 40..130 covers chunks 2..8, which is 7 chunks: 2 is loaded, 3..7 are cached, and 8 is
        // missing. Its centre is at 8 * 16 + 8 = 136.
        assertTrue(out.contains("Scan: 7 chunk(s), 1 loaded, 5 cached, 1 missing.\n"
                + "Missing chunk centres: (136, 8). Visit them once so the chunk cache picks them up.\n"), out);
        // A separate singleplayer game in a subfolder, where missing chunks are read from the
        // save.
        Game sp = new Game(dir.resolve("sp"));
        out = sp.type("/pos start 0 64 0", "/pos end 60 64 0", "/pos scan");
        // x 0..60 covers chunks 0..3: 0..2 are loaded and 3 is missing, with its centre at 56.
        assertTrue(out.contains("Scan: 4 chunk(s), 3 loaded, 0 cached, 1 missing.\n"
                + "Missing chunk centres: (56, 8). Export reads them from the save.\n"), out);
    }
}
