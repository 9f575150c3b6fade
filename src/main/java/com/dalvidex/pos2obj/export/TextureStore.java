package com.dalvidex.pos2obj.export;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;

/**
 * One LOADING + PACKING path for exported textures. Requests arrive as
 * {@link TexKey}s; each key is loaded once (deduped by id), optionally
 * nearest-neighbour upscaled by {@link #scale}, and packed into a single atlas.
 *
 * <p>Callers must {@link #close()} the store, which also frees the atlas image.</p>
 */
public final class TextureStore implements AutoCloseable {

    /** Where a texture landed in the atlas, plus its pixel size. */
    public record AtlasEntry(int x, int y, int w, int h) {}

    public record Atlas(NativeImage image, Map<String, AtlasEntry> entries, int width, int height) {}

    private final Minecraft mc;
    private final int scale;
    private final Map<String, NativeImage> images = new LinkedHashMap<>();
    private NativeImage atlasImage;

    /** @param scale nearest-neighbour upscale factor (1 = native resolution), clamped to 1..16. */
    public TextureStore(Minecraft mc, int scale) {
        this.mc = mc;
        this.scale = Math.max(1, Math.min(16, scale));
    }

    /**
     * Load (once, by key id) and return the scaled image for {@code key}.
     * Failures return a generated magenta checkerboard and are appended to
     * {@code warnings}.
     */
    public NativeImage get(TexKey key, List<String> warnings) {
        return images.computeIfAbsent(key.id(), id -> {
            NativeImage img;
            try {
                img = key.load(mc);
            } catch (Exception e) {
                warnings.add("texture failed: " + id + " (" + e.getMessage() + ")");
                img = placeholder();
            }
            if (scale > 1 && !key.preScaled()) {
                NativeImage scaled = upscale(img, scale);
                img.close();
                return scaled;
            }
            return img;
        });
    }

    /** Nearest-neighbour scale. */
    private static NativeImage upscale(NativeImage src, int s) {
        NativeImage out = new NativeImage(src.getWidth() * s, src.getHeight() * s, false);
        for (int y = 0; y < out.getHeight(); y++) {
            for (int x = 0; x < out.getWidth(); x++) {
                out.setPixel(x, y, src.getPixel(x / s, y / s));
            }
        }
        return out;
    }

    private static NativeImage placeholder() {
        NativeImage img = new NativeImage(16, 16, false);
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) {
                boolean m = ((x / 8) + (y / 8)) % 2 == 0;
                img.setPixel(x, y, m ? 0xFFFF00FF : 0xFF000000);
            }
        }
        return img;
    }

    /**
     * Lay every loaded image out tallest-first in shelf rows whose width is the
     * next power of two of the larger of the widest cell and the square side
     * of the total area, then ceil-pow2 the height. A 4px ring repeats each
     * image's edge pixels so filtered sampling near a texture's edge does not
     * bleed into its atlas neighbours. The atlas image is cached and freed by
     * {@link #close()}; each entry addresses the image's inner origin.
     */
    public Atlas packAtlas() {
        final int BORDER = 4;
        List<Map.Entry<String, NativeImage>> list = new ArrayList<>(images.entrySet());
        list.sort(Comparator.comparingInt((Map.Entry<String, NativeImage> e) -> e.getValue().getHeight()).reversed());

        long area = 0;
        int maxW = 64;
        for (var e : list) {
            area += (long) (e.getValue().getWidth() + 2 * BORDER) * (e.getValue().getHeight() + 2 * BORDER);
            maxW = Math.max(maxW, e.getValue().getWidth() + 2 * BORDER);
        }
        int width = ceilPow2((int) Math.max(maxW, Math.ceil(Math.sqrt(area))));

        Map<String, AtlasEntry> entries = new LinkedHashMap<>();
        int x = 0, y = 0, rowH = 0;
        for (var e : list) {
            NativeImage img = e.getValue();
            int cw = img.getWidth() + 2 * BORDER;
            int ch = img.getHeight() + 2 * BORDER;
            if (x + cw > width) {
                x = 0;
                y += rowH;
                rowH = 0;
            }
            entries.put(e.getKey(), new AtlasEntry(x + BORDER, y + BORDER, img.getWidth(), img.getHeight()));
            x += cw;
            rowH = Math.max(rowH, ch);
        }
        int height = ceilPow2(y + rowH);

        NativeImage atlas = new NativeImage(width, height, false);
        for (int py = 0; py < height; py++) {
            for (int px = 0; px < width; px++) {
                atlas.setPixel(px, py, 0); // transparent filler between cells
            }
        }
        for (var e : list) {
            AtlasEntry at = entries.get(e.getKey());
            NativeImage img = e.getValue();
            int w = at.w(), h = at.h();
            // Blit the image plus a BORDER-px repeat of its edges (clamped
            // sampling).
            for (int ty = -BORDER; ty < h + BORDER; ty++) {
                int sy = Math.min(Math.max(ty, 0), h - 1);
                for (int tx = -BORDER; tx < w + BORDER; tx++) {
                    int sx = Math.min(Math.max(tx, 0), w - 1);
                    atlas.setPixel(at.x() + tx, at.y() + ty, img.getPixel(sx, sy));
                }
            }
        }
        atlasImage = atlas;
        return new Atlas(atlas, entries, width, height);
    }

    private static int ceilPow2(int v) {
        int p = 1;
        while (p < v) p <<= 1;
        return p;
    }

    /** Raw loaded images keyed by id. */
    public Map<String, NativeImage> images() {
        return images;
    }

    @Override
    public void close() {
        for (NativeImage img : images.values()) {
            try {
                img.close();
            } catch (Exception ignored) {
            }
        }
        images.clear();
        if (atlasImage != null) {
            try {
                atlasImage.close();
            } catch (Exception ignored) {
            }
            atlasImage = null;
        }
    }
}
