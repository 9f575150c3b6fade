/*
 * Tests, run in an in-process game in a temporary folder, of the client's chunk cache and of which
 * source RegionSource reads blocks from. The first test fills chunk (6, 7) with banner states and
 * a sign on a multiplayer client, then teleports there and back and waits for the writer. It then
 * reloads the chunk through ChunkCache.load and compares blocks, biome and sign text. The second
 * test compares one position in singleplayer and in multiplayer, where the fetched and cached
 * counts show which source answered.
 */
package com.dalvidex.pos2obj.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalvidex.pos2obj.Game;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignTextSlot;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WorldRulesTest {
    @TempDir Path dir;

    @AfterEach
    void settle() throws Exception {
        Game.settle(dir);
    }

    @Test
    void chunkCacheRoundTripKeepsBlocksBiomesAndBlockEntities() throws Exception {
        Game game = new Game(dir, "--quickPlayMultiplayer", "localhost");
        // chunk (6, 7): 256 banner states in one section (palette over 256: int ids), 144 in another (byte ids past 127)
        List<String> placed = new ArrayList<>();
        // Chunk (6, 7) covers x 96..111 and z 112..127. At y 70, 16 colours × 16 rotations fill
        // the whole layer; at y -60 the first nine colours repeat with x and z swapped.
        for (int c = 0; c < 16; c++) {
            for (int r = 0; r < 16; r++) {
                String banner = "minecraft:" + DyeColor.values()[c].getName() + "_banner[rotation=" + r + "]";
                placed.add((96 + c) + " 70 " + (112 + r) + " " + banner);
                if (c < 9) placed.add((96 + r) + " -60 " + (112 + c) + " " + banner);
            }
        }
        placed.forEach(p -> game.type("/setblock " + p));
        // The sign sits in the same chunk at y 300, near the top of the -64..319 range loaded
        // below.
        game.type("/setblock 101 300 127 minecraft:oak_sign{front_text:{messages:[\"kept\",\"\",\"\",\"\"]}}", "/tp 100 64 120", "/tp 0 64 0");
        Game.settle(dir);

        Minecraft mc = Minecraft.getInstance();
        CachedChunk chunk = ChunkCache.load(mc, mc.level, new ChunkPos(6, 7), -64, 319);
        for (String p : placed) {
            String[] t = p.split(" ");
            assertEquals(t[3], chunk.getBlockState(new BlockPos(Integer.parseInt(t[0]), Integer.parseInt(t[1]), Integer.parseInt(t[2]))).toString());
        }
        // No block was ever set at y 71, so it reads as air.
        assertEquals("minecraft:air", chunk.getBlockState(new BlockPos(97, 71, 113)).toString());
        assertSame(BuiltInRegistries.BIOME.getValue(Identifier.parse("plains")), chunk.getBiome(new BlockPos(109, -60, 126)));
        SignBlockEntity sign = (SignBlockEntity) chunk.getBlockEntity(new BlockPos(101, 300, 127));
        assertEquals("kept", sign.getText(SignTextSlot.FRONT).getMessages(false).get(0).getString());

        CachedChunk band = ChunkCache.load(mc, mc.level, new ChunkPos(6, 7), 64, 79); // sections outside it read as air
        // y -60 lies outside 64..79, so it reads as air although a banner is stored there; y 70
        // lies inside.
        assertEquals("minecraft:air", band.getBlockState(new BlockPos(96, -60, 112)).toString());
        assertEquals("minecraft:white_banner[rotation=0]", band.getBlockState(new BlockPos(96, 70, 112)).toString());
    }

    @Test
    void regionSourcePrefersLoadedThenSaveThenCache() throws Exception {
        BlockPos pos = new BlockPos(200, 64, 200);
        String[] seen = {"/setblock 200 64 200 minecraft:stone", "/tp 200 64 200", "/tp 0 64 0"}; // the cache keeps stone
        Game sp = new Game(dir.resolve("sp"));
        sp.type(seen);
        Game.settle(dir);
        sp.type("/setblock 200 64 200 minecraft:oak_planks");
        // In singleplayer the far chunk counts as fetched rather than cached, and it already shows
        // the planks set after the client left.
        assertEquals("minecraft:oak_planks", blockAt(pos, 1, 0));

        Game mp = new Game(dir.resolve("mp"), "--quickPlayMultiplayer", "localhost");
        mp.type(seen);
        Game.settle(dir);
        mp.type("/setblock 200 64 200 minecraft:oak_planks"); // on the server only: the client is far away
        // In multiplayer the cached copy answers, still holding stone.
        assertEquals("minecraft:stone", blockAt(pos, 0, 1));
        mp.type("/tp 200 64 200");
        // Back near the block, neither count rises and the planks show.
        assertEquals("minecraft:oak_planks", blockAt(pos, 0, 0));
    }

    /**
     * Builds a RegionSource over the one position, then checks its fetched and cached chunk counts
     * and that it gave no warnings. Returns the block state's text.
     */
    private static String blockAt(BlockPos pos, int fetched, int cached) {
        Minecraft mc = Minecraft.getInstance();
        List<String> warnings = new ArrayList<>();
        RegionSource source = RegionSource.create(mc, mc.level, pos, pos, warnings);
        assertEquals(fetched, source.fetchedChunks());
        assertEquals(cached, source.cachedChunks());
        assertTrue(warnings.isEmpty(), warnings.toString());
        return source.getBlockState(pos).toString();
    }
}
