/*
 * Exports a single oak sign with red "HH" on its front. The game runs in-process, and its resource
 * pack supplies the sign texture and a one-glyph unifont archive. The test then checks where the
 * text quad sits in the OBJ and how many pure red pixels its texture holds.
 */
package com.dalvidex.pos2obj;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Sign text, with the unifont archive in a resource pack (its own JVM: the font loads once per game). */
class SignTextTest {
    @TempDir Path dir;

    /**
     * Waits until the file count under the temporary folder stops changing, so the background
     * chunk writer is idle before JUnit deletes the folder.
     */
    @AfterEach
    void settle() throws Exception {
        Game.settle(dir);
    }

    @Test
    void signTextIsPaintedOnTheBoardsFront() throws Exception {
        Game game = new Game(dir);
        game.texture("textures/entity/signs/oak.png", 64, 32);
        // The archive goes under font/unifont.zip in the same test pack that holds the sign
        // texture, with a single hex entry, so only this glyph is defined.
        Path zip = dir.resolve("resourcepacks/test/assets/minecraft/font/unifont.zip");
        Files.createDirectories(zip.getParent());
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("unifont.hex"));
            out.write("0048:00000000424242427E42424242000000\n".getBytes(StandardCharsets.US_ASCII)); // H, 22 lit pixels
        }
        String out = game.type("/setblock 0 64 0 minecraft:oak_sign{front_text:{messages:[\"HH\",\"\",\"\",\"\"],color:\"red\"}}",
                "/pos start 0 64 0", "/pos end 0 64 0", "/pos export sign separate");
        Map<String, List<float[][]>> faces = Game.faces(dir.resolve("pos2obj/sign/sign.obj"));
        // Only the sign_text_ prefix of the group name is fixed, so the group is found by prefix;
        // if no group matches, the assertion message carries the chat output.
        String text = faces.keySet().stream().filter(k -> k.startsWith("sign_text_")).findFirst().orElseThrow(() -> new AssertionError(out));
        // the board spans x 0..16, y 9.33..17.33 px; turned 180 degrees, its front faces south at z 8.67 px
        assertArrayEquals(new float[]{1.5f / 16, 10 / 16f, 8.7667f / 16, 14.5f / 16, 16.5f / 16, 8.7667f / 16}, Game.bounds(faces.get(text)), 1e-4f);
        // The text texture sits beside the OBJ under textures/, named after its group.
        try (InputStream in = Files.newInputStream(dir.resolve("pos2obj/sign/textures/" + text + ".png"))) {
            NativeImage img = NativeImage.read(in);
            int red = 0;
            for (int y = 0; y < img.getHeight(); y++) for (int x = 0; x < img.getWidth(); x++) if (img.getPixel(x, y) == 0xFFFF0000) red++;
            // Two H glyphs of 22 lit pixels each give exactly 44 pixels that must come out opaque
            // pure red, the sign's colour, with no blending.
            assertTrue(red == 2 * 22, "red pixels: " + red);
        }
    }
}
