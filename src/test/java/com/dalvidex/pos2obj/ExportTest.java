/*
 * Runs /pos export on blocks and entities placed with game commands, then checks what was written.
 * Each test starts a Game on the temporary directory, types its setup lines and the export, and
 * keeps the reply in out. It parses the OBJ into faces by group name. Assertions check face counts
 * per group, reply text and written files. Bounds are checked as min x, y, z then max x, y, z in
 * blocks relative to the world origin, within 1e-4.
 */
package com.dalvidex.pos2obj;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.material.MapColor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The export jobs, each through /pos export on blocks placed with the host's commands. */
class ExportTest {
    /**
     * A 3 × 2 × 3 stone base (18 blocks) with three blocks on top makes 21 blocks in a 3 × 3 × 3
     * selection.
     */
    private static final String HILL = "/fill 0 64 0 2 65 2 minecraft:stone\n/setblock 0 66 0 minecraft:grass_block\n"
            + "/setblock 1 66 0 minecraft:glass\n/setblock 2 66 0 minecraft:oak_leaves\n/pos start 0 64 0\n/pos end 2 66 2";

    @TempDir Path dir;
    /**
     * Replies of the setup and the most recent export, kept for assertions.
     */
    private String out;

    @AfterEach
    void settle() throws Exception {
        Game.settle(dir);
    }

    /** Types the setup lines, then /pos export NAME OPTIONS; returns the OBJ's faces by group. */
    private Map<String, List<float[][]>> export(Game game, String setup, String nameAndOptions) throws Exception {
        out = game.type(setup.split("\n")) + game.type("/pos export " + nameAndOptions);
        // The export name is the first word, and the OBJ is written as pos2obj/NAME/NAME.obj.
        String name = nameAndOptions.split(" ")[0];
        return Game.faces(dir.resolve("pos2obj/" + name + "/" + name + ".obj"));
    }

    private String file(String path) throws Exception {
        return Files.readString(dir.resolve("pos2obj/" + path));
    }

    private static int total(Map<String, List<float[][]>> faces) {
        return faces.values().stream().mapToInt(List::size).sum();
    }

    private static void assertBounds(float[] expected, List<float[][]> faces) {
        assertArrayEquals(expected, Game.bounds(faces), 1e-4f);
    }

    @Test
    void modelBlocksExportCulledOnOneAtlas() throws Exception {
        Map<String, List<float[][]>> faces = export(new Game(dir), HILL, "hill");
        // 58 faces = 41 stone + 4 grass sides + 1 grass top + 6 leaves + 6 glass.
        assertTrue(out.contains(": 21 blocks, 0 entities, 58 faces, written to " + dir.resolve("pos2obj/hill")), out);
        // 9 bottom and 24 side faces on the selection's boundary, 8 tops: the one under the grass is hidden
        assertEquals(41, faces.get("block_stone").size());
        // The grass block's bottom touches stone and is left out, leaving four sides here and its
        // top in its own group.
        assertEquals(4, faces.get("block_grass_block_side__block_grass_block_side_overlay_t91bd59").size());
        assertEquals(1, faces.get("block_grass_block_top_t91bd59").size());
        // Leaves and glass keep all six faces by default. Only the cull option removes faces
        // between them and their neighbours, as the culled export below shows.
        assertEquals(6, faces.get("block_oak_leaves_t77ab2f").size());
        assertEquals(6, faces.get("block_glass").size());
        String obj = file("hill/hill.obj");
        // A single material, atlas, carries every face.
        assertTrue(obj.contains("\nvt ") && obj.contains("\nvn ") && obj.contains("\nusemtl atlas\n"));
        assertTrue(file("hill/hill.mtl").contains("map_Kd atlas.png"));
        try (InputStream in = Files.newInputStream(dir.resolve("pos2obj/hill/atlas.png"))) {
            NativeImage atlas = NativeImage.read(in);
            // 24 is a 16-pixel sprite plus a border of 4 on each side.
            assertTrue(atlas.getWidth() * atlas.getHeight() >= 7 * 24 * 24); // seven 16px sprites with their borders
        }
        String info = file("hill/export_info.txt");
        assertTrue(info.contains("region: 0, 64, 0 .. 2, 66, 2\n") && info.contains("blocks exported: 21, entities: 0, faces: 58\n"), info);
    }

    @Test
    void optionsChangeTexturesFacesAndQuads() throws Exception {
        Game game = new Game(dir);
        Map<String, List<float[][]>> faces = export(game, HILL, "sep separate 2 foo");
        // The unknown word is reported and skipped, and the export still writes the same 58 faces.
        assertTrue(out.contains("Unknown option 'foo', ignored.") && out.contains("58 faces"), out);
        assertTrue(file("sep/sep.mtl").contains("newmtl block_stone\n") && file("sep/sep.mtl").contains("map_Kd textures/block_stone.png"));
        try (InputStream in = Files.newInputStream(dir.resolve("pos2obj/sep/textures/block_stone.png"))) {
            // With these options the stone texture is written as its own file, 32 pixels wide.
            assertEquals(32, NativeImage.read(in).getWidth());
        }
        // Welding the same hill removes nothing: no face here is degenerate or doubled.
        assertTrue(game.type("/pos export welded weld").contains("Welded: 58 -> 58 faces (0 degenerate, 0 duplicate removed, grid 1/1024 block)."));
        assertEquals(55, total(export(game, "", "culled cull"))); // glass and leaves lose their bottoms, glass its face on the grass
        faces = export(game, "", "baked bake uv32 max1024");
        // Baked sheets are split into solid and alpha groups, each numbered from 0.
        assertTrue(out.contains("Baked ") && faces.containsKey("bake_solid_0") && faces.containsKey("bake_alpha_0"), out);
        game.type("/pos export");
        try (var names = Files.list(dir.resolve("pos2obj"))) {
            // An export without a name gets a folder named export_ followed by an eight-digit and
            // a six-digit stamp.
            assertTrue(names.anyMatch(p -> p.getFileName().toString().matches("export_\\d{8}_\\d{6}")));
        }
    }

    @Test
    void fluidsExportAsBoxesWithoutFacesBetweenThem() throws Exception {
        Map<String, List<float[][]>> faces = export(new Game(dir), "/setblock 0 64 0 minecraft:water\n/setblock 1 64 0 minecraft:water\n"
                + "/setblock 3 64 0 minecraft:lava\n/pos start 0 64 0\n/pos end 3 64 0", "fluids");
        // Two touching water blocks give 12 faces minus the 2 between them, which is 10. Lava
        // alone keeps 6.
        assertEquals(10, faces.get("block_water_still_t3f76e4").size());
        assertEquals(6, faces.get("block_lava_still").size());
        // The top of the water is at 8/9 of a block.
        assertEquals(8 / 9f, Game.bounds(faces.get("block_water_still_t3f76e4"))[4], 1e-4f);
    }

    @Test
    void chestsStandWhereTheBlocksAreOnTheirTextures() throws Exception {
        Map<String, List<float[][]>> faces = export(new Game(dir), "/setblock 0 64 0 minecraft:chest[facing=east]\n"
                + "/setblock 2 64 0 minecraft:chest[facing=north,type=left]\n/setblock 3 64 0 minecraft:chest[facing=north,type=right]\n"
                + "/setblock 5 64 0 minecraft:ender_chest\n/pos start 0 64 0\n/pos end 5 64 0", "chests");
        // Facing east turns by 90 degrees, which moves the latch from z 0..1 px to x 15..16 px.
        // The box therefore reaches x = 1 while z stays at 1..15 px.
        assertBounds(new float[]{1 / 16f, 0, 1 / 16f, 1, 14 / 16f, 15 / 16f}, faces.get("entity_chest_normal")); // latch east
        // The left half runs to x 16 px at the seam, and its north latch reaches z = 0.
        assertBounds(new float[]{2 + 1 / 16f, 0, 0, 3, 14 / 16f, 15 / 16f}, faces.get("entity_chest_normal_left"));
        // The right half starts at x 0 px, on the seam with the left half at x = 3.
        assertBounds(new float[]{3, 0, 0, 3 + 15 / 16f, 14 / 16f, 15 / 16f}, faces.get("entity_chest_normal_right"));
        // Placed without a facing, the ender chest's latch is on the north side at z = 0.
        assertBounds(new float[]{5 + 1 / 16f, 0, 0, 5 + 15 / 16f, 14 / 16f, 15 / 16f}, faces.get("entity_chest_ender"));
    }

    @Test
    void conduitShellSitsInTheMiddle() throws Exception {
        Map<String, List<float[][]>> faces = export(new Game(dir), "/setblock 0 64 0 minecraft:conduit\n/pos start 0 64 0\n/pos end 0 64 0", "conduit");
        // The shell spans 5..11 px on every axis.
        assertBounds(new float[]{5 / 16f, 5 / 16f, 5 / 16f, 11 / 16f, 11 / 16f, 11 / 16f}, faces.get("entity_conduit_base"));
        assertEquals(6, total(faces));
    }

    @Test
    void hangingSignsComeFromTheTemplate() throws Exception {
        Game game = new Game(dir);
        game.texture("textures/entity/signs/hanging/oak.png", 64, 32);
        Map<String, List<float[][]>> faces = export(game, "/setblock 0 64 0 minecraft:oak_hanging_sign[attached=true]\n"
                + "/setblock 2 64 0 minecraft:oak_hanging_sign\n"
                + "/setblock 4 64 0 minecraft:oak_wall_hanging_sign[facing=east]\n"
                + "/pos start 0 64 0\n/pos end 4 64 0", "hanging");
        assertEquals(8 + 14 + 20, faces.get("entity_signs_hanging_oak").size()); // board with V chain; board with chains; and top bar
        // The first 8 faces belong to the attached sign, 14 px wide and 2 px thick, reaching the
        // top of its block.
        assertBounds(new float[]{1 / 16f, 0, 7 / 16f, 15 / 16f, 1, 9 / 16f}, faces.get("entity_signs_hanging_oak").subList(0, 8));
    }

    @Test
    void dragonHeadsComeFromTheirTemplates() throws Exception {
        Map<String, List<float[][]>> faces = export(new Game(dir), "/setblock 0 64 0 minecraft:dragon_head[rotation=8]\n"
                + "/setblock 2 64 0 minecraft:dragon_wall_head[facing=south]\n/pos start 0 64 0\n/pos end 2 64 0", "dragons");
        List<float[][]> dragon = faces.get("entity_enderdragon_dragon");
        // 84 faces are 42 for each of the two heads, in placement order.
        assertEquals(84, dragon.size());
        assertEquals(0, Game.bounds(dragon.subList(0, 42))[1], 1e-4f);  // the floor head stands on the floor
        assertEquals(0, Game.bounds(dragon.subList(42, 84))[2], 1e-4f); // the wall head's back is on the north wall
    }

    @Test
    void decoratedPotWearsItsSherdsOnTheirSides() throws Exception {
        Map<String, List<float[][]>> faces = export(new Game(dir), "/setblock 0 64 0 minecraft:decorated_pot[facing=east]{sherds:["
                + "\"minecraft:brick\",\"minecraft:angler_pottery_sherd\",\"minecraft:brick\",\"minecraft:arms_up_pottery_sherd\"]}\n"
                + "/pos start 0 64 0\n/pos end 0 64 0", "pot");
        // Facing east, the fourth sherd's pattern lies in the plane x = 15 px and the second
        // sherd's in z = 15 px.
        assertBounds(new float[]{15 / 16f, 0, 1 / 16f, 15 / 16f, 1, 15 / 16f}, faces.get("entity_decorated_pot_arms_up_pottery_pattern"));
        assertBounds(new float[]{1 / 16f, 0, 15 / 16f, 15 / 16f, 1, 15 / 16f}, faces.get("entity_decorated_pot_angler_pottery_pattern"));
        // The two brick sherds leave two faces on the plain side texture.
        assertEquals(2, faces.get("entity_decorated_pot_decorated_pot_side").size());
        assertTrue(faces.containsKey("entity_decorated_pot_decorated_pot_base"));
    }

    @Test
    void otherSpecialBlocksExportOnTheirTextures() throws Exception {
        Game game = new Game(dir);
        game.texture("textures/entity/signs/oak.png", 64, 32);
        Map<String, List<float[][]>> faces = export(game, "/setblock 0 64 0 minecraft:oak_sign{front_text:{messages:[\"Hi\",\"\",\"\",\"\"]}}\n"
                + "/setblock 1 64 0 minecraft:oak_wall_sign[facing=south]\n/setblock 2 64 0 minecraft:red_bed[part=head]\n"
                + "/setblock 2 64 1 minecraft:red_bed[part=foot]\n/setblock 3 64 0 minecraft:shulker_box\n"
                + "/setblock 4 64 0 minecraft:red_shulker_box[facing=east]\n"
                + "/setblock 5 64 0 minecraft:red_banner{patterns:[{pattern:\"minecraft:stripe_top\",color:\"blue\"}]}\n"
                + "/setblock 6 64 0 minecraft:skeleton_skull\n/setblock 7 64 0 minecraft:player_head\n/setblock 8 64 0 minecraft:bell\n"
                + "/setblock 9 64 0 minecraft:barrier\n/pos start 0 64 0\n/pos end 9 64 1", "special");
        assertEquals(12 + 6, faces.get("entity_signs_oak").size());
        // Sign text needs a font this game lacks, so only the warning shows and the sign's faces
        // remain.
        assertTrue(out.contains("Warning: unifont load failed, sign text skipped"), out);
        // Two bed parts of 5 + 12 faces each.
        assertEquals(2 * (5 + 12), faces.get("entity_bed_red").size());
        // The plain shulker box fills its whole block at x 3..4.
        assertBounds(new float[]{3, 0, 0, 4, 1, 1}, faces.get("entity_shulker_shulker"));
        assertEquals(12, faces.get("entity_shulker_shulker_red").size());
        // Banner groups end in a hex suffix, so the test finds the red one by pattern.
        assertEquals(18, faces.entrySet().stream().filter(e -> e.getKey().matches("banner_red_[0-9a-f]+")).findFirst().orElseThrow().getValue().size());
        assertEquals(6, faces.get("entity_skeleton_skeleton").size());
        assertEquals(12, faces.get("entity_player_wide_steve").size());
        assertEquals(12, faces.get("entity_bell_bell_body").size());
        // 11 blocks are placed, and the barrier is skipped, so 10 are counted.
        assertTrue(out.contains("Skipped block types: minecraft:barrier\n") && out.contains(": 10 blocks"), out);
    }

    @Test
    void enchantingTableExportsItsCubeAndCapturedBook() throws Exception {
        // The selection is two blocks tall so that the book above the table falls inside it.
        Map<String, List<float[][]>> faces = export(new Game(dir), "/setblock 0 64 0 minecraft:enchanting_table\n/pos start 0 64 0\n/pos end 0 65 0", "table");
        assertEquals(6, faces.get("block_enchanting_table").size());
        assertEquals(18, faces.get("entity_enchanting_table_book").size());
        // Max y above 1 shows the captured book sits above the table block.
        assertTrue(Game.bounds(faces.get("entity_enchanting_table_book"))[4] > 1);
    }

    @Test
    void entitiesAreCapturedWithTheirTextures() throws Exception {
        Map<String, List<float[][]>> faces = export(new Game(dir), "/setblock 5 63 7 minecraft:grass_block\n/summon minecraft:pig 1.5 64 1.5\n"
                + "/summon minecraft:item_frame 0.5 64.5 0.5 {Facing:3,Item:{id:\"minecraft:filled_map\",components:{\"minecraft:map_id\":3}}}\n"
                + "/pos start 0 64 0\n/pos end 2 65 2", "mobs separate");
        assertTrue(out.contains(": 0 blocks, 2 entities, 13 faces") && file("mobs/export_info.txt").contains("entities: 2,"), out);
        assertBounds(new float[]{1.05f, 0, 1.05f, 1.95f, 0.9f, 1.95f}, faces.get("entity_pig"));
        assertBounds(new float[]{0.125f, 0.125f, 0, 0.875f, 0.875f, 1 / 16f}, faces.get("block_item_frame"));
        // The map quad lies at z = 1.1 px, just in front of the frame's back at 1 px.
        assertBounds(new float[]{1 / 16f, 1 / 16f, 1.1f / 16, 15 / 16f, 15 / 16f, 1.1f / 16}, faces.get("map_3"));
        try (InputStream in = Files.newInputStream(dir.resolve("pos2obj/mobs/textures/map_3.png"))) {
            NativeImage map = NativeImage.read(in); // made at 0 64 0, it covers x and z -64..63
            // The grass at 5, 63, 7 falls on pixel (64 + 5, 64 + 7), while its neighbour at x 70
            // shows nothing.
            assertEquals(MapColor.getColorFromPackedId(MapColor.GRASS * 4 + 1), map.getPixel(69, 71));
            assertEquals(0, map.getPixel(70, 71));
        }
    }

    @Test
    void unloadedSingleplayerChunksAreReadFromTheSave() throws Exception {
        // 198..202 all lie in chunk 12, far enough from the player at the origin to be unloaded,
        // so it is read from the save.
        Map<String, List<float[][]>> faces = export(new Game(dir), "/setblock 200 64 200 minecraft:stone\n/pos start 198 64 198\n/pos end 202 64 202", "far");
        assertTrue(out.contains("1 unloaded chunk(s) were read from the save."), out);
        assertEquals(6, faces.get("block_stone").size());
    }

    @Test
    void multiplayerExportsSeenChunksFromTheCache() throws Exception {
        Game game = new Game(dir, "--quickPlayMultiplayer", "localhost");
        game.type("/setblock 200 64 200 minecraft:stone", "/setblock 300 64 300 minecraft:stone", "/tp 200 64 200", "/tp 0 64 0");
        // Called mid-test too, before the export reads the cache.
        Game.settle(dir);
        Map<String, List<float[][]>> faces = export(game, "/pos start 200 64 200\n/pos end 300 64 300", "seen");
        // 200..300 covers chunks 12..18 on both axes, which is 49: 9 came from the cache and 40
        // are missing. Only the stone at 200 is found.
        assertTrue(out.contains("9 chunk(s) came from the chunk cache.") && out.contains(": 1 blocks,"), out);
        assertTrue(out.contains("Warning: 40 chunk(s) in range are not available and export as air; visit them once"), out);
        assertEquals(6, faces.get("block_stone").size());
    }
}
