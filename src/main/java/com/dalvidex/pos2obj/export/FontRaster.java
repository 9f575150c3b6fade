package com.dalvidex.pos2obj.export;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;

/**
 * Minimal 16px-high raster of the vanilla unifont (minecraft:font/unifont.zip), used to paint sign text.
 * We parse the same .hex archive the game's default unifont provider uses; glyphs 8, 16, 24 or 32 columns
 * wide are kept. Bold/italic/obfuscation/custom fonts are ignored.
 */
public final class FontRaster {

    private static Map<Integer, Glyph> glyphs;
    private static boolean loadFailed;

    private FontRaster() {}

    private record Glyph(int width, int[] rows) {} // rows: 16 row bitfields, MSB = leftmost column

    /** Loads + parses the font once. Returns false (and leaves text unsupported) on any failure. */
    public static synchronized boolean ensureLoaded(Minecraft mc, List<String> warnings) {
        if (glyphs != null) return true;
        if (loadFailed) return false;
        try {
            glyphs = loadGlyphs(mc);
            return true;
        } catch (Exception e) {
            loadFailed = true;
            warnings.add("unifont load failed, sign text skipped (" + e.getMessage() + ")");
            return false;
        }
    }

    private static Map<Integer, Glyph> loadGlyphs(Minecraft mc) throws IOException {
        // Resolve which archive the default unifont provider points at (falls back to the vanilla one).
        Identifier hexZip = Identifier.fromNamespaceAndPath("minecraft", "font/unifont.zip");
        try {
            Optional<Resource> json = mc.getResourceManager().getResource(
                    Identifier.fromNamespaceAndPath("minecraft", "font/include/unifont.json"));
            if (json.isPresent()) {
                try (InputStream in = json.get().open()) {
                    JsonObject obj = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                    JsonArray providers = obj.getAsJsonArray("providers");
                    if (providers != null) for (JsonElement el : providers) {
                        JsonObject p = el.getAsJsonObject();
                        if (p.has("type") && p.get("type").getAsString().equals("unihex") && p.has("hex_file")) {
                            hexZip = Identifier.parse(p.get("hex_file").getAsString());
                            break;
                        }
                    }
                }
            }
        } catch (Exception ignored) { /* fall back to the vanilla unifont.zip */ }

        Resource res = mc.getResourceManager().getResource(hexZip)
                .orElseThrow(() -> new IOException("unifont hex archive not found: " ));
        Map<Integer, Glyph> map = new HashMap<>(70000);
        try (ZipInputStream zip = new ZipInputStream(res.open())) {
            ZipEntry e;
            while ((e = zip.getNextEntry()) != null) {
                if (!e.getName().endsWith(".hex")) continue;
                BufferedReader r = new BufferedReader(new InputStreamReader(zip, StandardCharsets.US_ASCII));
                String line;
                while ((line = r.readLine()) != null) {
                    int colon = line.indexOf(':');
                    if (colon <= 0) continue;
                    int cp;
                    try {
                        cp = Integer.parseInt(line.substring(0, colon), 16);
                    } catch (NumberFormatException nfe) {
                        continue;
                    }
                    String hex = line.substring(colon + 1).trim();
                    int width = hex.length() / 4; // 32 hex chars = 8x16, 64 = 16x16, 96 = 24x16, 128 = 32x16
                    if (width != 8 && width != 16 && width != 24 && width != 32) continue;
                    int digitsPerRow = width / 4;
                    int[] rows = new int[16];
                    for (int i = 0; i < 16; i++) {
                        rows[i] = (int) Long.parseLong(hex.substring(i * digitsPerRow, (i + 1) * digitsPerRow), 16);
                    }
                    map.put(cp, new Glyph(width, rows));
                }
                break; // only the first hex entry is read
            }
        }
        if (map.isEmpty()) throw new IOException("no glyphs parsed from " + hexZip);
        return map;
    }

    /**
     * Rasterizes the text lines, each centered horizontally and the block centered vertically, onto a
     * transparent canvas in the given color. Each glyph is trimmed to its ink columns and followed by a
     * 1px gap; spaces and missing or empty glyphs advance 4px.
     */
    public static NativeImage render(String[] lines, int rgb, int canvasW, int canvasH) {
        NativeImage img = new NativeImage(canvasW, canvasH, false); // clear to transparent
        for (int y = 0; y < canvasH; y++) for (int x = 0; x < canvasW; x++) img.setPixel(x, y, 0);
        int argb = 0xFF000000 | (rgb & 0xFFFFFF);
        int lineH = 16;
        int yOff = Math.max(0, (canvasH - lines.length * lineH) / 2);
        for (int li = 0; li < lines.length; li++) {
            String line = lines[li];
            if (line == null || line.isBlank()) continue;
            int[] cps = line.codePoints().toArray();
            int total = 0;
            int[][] bounds = new int[cps.length][2]; // per-codepoint [minCol,maxCol] trimmed
            for (int i = 0; i < cps.length; i++) {
                Glyph g = glyphs.get(cps[i]);
                if (cps[i] == ' ' || g == null) { bounds[i] = null; total += 4; continue; }
                int min = Integer.MAX_VALUE, max = -1;
                for (int row : g.rows()) {
                    if (row == 0) continue;
                    min = Math.min(min, Integer.numberOfLeadingZeros(row) - (32 - g.width()));
                    max = Math.max(max, g.width() - 1 - Integer.numberOfTrailingZeros(row));
                }
                if (max < 0) { bounds[i] = null; total += 4; continue; }
                bounds[i] = new int[]{min, max};
                total += (max - min + 1) + 1;
            }
            int x = Math.max(0, (canvasW - total) / 2);
            int y0 = yOff + li * lineH;
            for (int i = 0; i < cps.length; i++) {
                Glyph g = glyphs.get(cps[i]);
                if (bounds[i] == null || g == null) { x += 4; continue; }
                int min = bounds[i][0], max = bounds[i][1];
                for (int row = 0; row < 16; row++) {
                    int bits = g.rows()[row];
                    if (bits == 0) continue;
                    for (int b = min; b <= max; b++) {
                        if ((bits & (1 << (g.width() - 1 - b))) == 0) continue;
                        int px = x + (b - min), py = y0 + row;
                        if (px >= 0 && px < canvasW && py >= 0 && py < canvasH) img.setPixel(px, py, argb);
                    }
                }
                x += (max - min + 1) + 1;
            }
        }
        return img;
    }
}
