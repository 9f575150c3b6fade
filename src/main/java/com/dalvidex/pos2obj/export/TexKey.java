package com.dalvidex.pos2obj.export;

import com.mojang.blaze3d.platform.NativeImage;
import com.dalvidex.pos2obj.mixin.SpriteContentsAccessor;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;

/**
 * A texture KEY describes where a texture's pixels come from. {@link TextureStore}
 * loads the pixels and packs them into an atlas. The {@link #id()} is the
 * file stem / material name.
 */
public abstract class TexKey {

    private final String id;
    private final boolean preScaled;

    protected TexKey(String id) {
        this(id, false);
    }

    /**
     * @param preScaled true when {@link #load} already returns an upscaled image,
     *                  so the store must NOT scale it again.
     */
    protected TexKey(String id, boolean preScaled) {
        this.id = id;
        this.preScaled = preScaled;
    }

    /** Stable material/file id for this texture. */
    public final String id() {
        return id;
    }

    /** Whether {@link #load} returns an already-upscaled image (skip re-scaling). */
    public final boolean preScaled() {
        return preScaled;
    }

    /**
     * Produce the RGBA pixels for this texture. The caller owns the returned
     * image and must close it.
     */
    public abstract NativeImage load(Minecraft mc) throws IOException;

    /**
     * Filesystem/OBJ-safe identifier: lowercase alnum and underscores, runs
     * collapsed, no leading or trailing underscores.
     */
    public static String sanitize(String s) {
        return s.toLowerCase(Locale.ROOT)
            .replaceAll("[^a-z0-9_]+", "_")
            .replaceAll("^_+|_+$", "");
    }

    /**
     * Key for an atlas sprite plus its baked tint. The id is derived from the
     * sprite's own resource id and the tint, so different tints of one sprite
     * get distinct names. {@code tint < 0} means untinted.
     */
    public static TexKey sprite(TextureAtlasSprite sprite, int tint) {
        Identifier sid = sprite.contents().name();
        String base = sid.getNamespace().equals("minecraft")
            ? sid.getPath() : sid.getNamespace() + "_" + sid.getPath();
        String id = sanitize(base) + (tint >= 0
            ? String.format(Locale.ROOT, "_t%06x", tint & 0xFFFFFF) : "");
        return new SpriteKey(id, sprite, tint);
    }

    /**
     * Key for a texture straight from the resource manager (no atlas).
     * The id is the path without {@code textures/} and {@code .png}; non-vanilla
     * namespaces are prefixed to avoid collisions.
     */
    public static TexKey resource(Identifier pngPath) {
        String base = pngPath.getPath()
            .replaceAll("^textures/", "")
            .replaceAll("\\.png$", "");
        if (!pngPath.getNamespace().equals("minecraft")) {
            base = pngPath.getNamespace() + "_" + base;
        }
        return new ResourceKey(sanitize(base), pngPath);
    }

    /** Key for a Mojang player skin downloaded from {@code textures.minecraft.net}. */
    public static TexKey playerSkin(String url) {
        String hash = url.substring(url.lastIndexOf('/') + 1);
        if (hash.length() > 12) hash = hash.substring(0, 12);
        return new SkinKey("player_skin_" + sanitize(hash), url);
    }

    /** Key backed by a computed image. */
    public static TexKey generated(String id, ImageSupplier supplier) {
        return generated(id, supplier, false);
    }

    /**
     * @param preScaled true when the supplier already returns its final
     *                  pixels, so the store must not re-upscale it.
     */
    public static TexKey generated(String id, ImageSupplier supplier, boolean preScaled) {
        return new TexKey(id, preScaled) {
            @Override
            public NativeImage load(Minecraft mc) throws IOException {
                return supplier.produce(mc);
            }
        };
    }

    @FunctionalInterface
    public interface ImageSupplier {
        NativeImage produce(Minecraft mc) throws IOException;
    }

    /** One composite layer: a resource PNG plus its baked tint (negative = untinted). */
    public record CompositeLayer(Identifier png, int tint) {}

    /**
     * Key for a composite texture built from several stacked resources.
     * Layers are drawn bottom-up with alpha blending at full native resolution.
     */
    public static TexKey composite(String id, List<CompositeLayer> layers) {
        return new CompositeKey(id, layers);
    }

    /**
     * One layer of a {@link #spriteStack} composite: an atlas sprite, its baked
     * tint, and a UV map giving where this piece lands on the composite as affine
     * coefficients {@code {u0, as, av, v0, bs, bv}}: u = u0 + as*s + av*t,
     * v = v0 + bs*s + bv*t, where (s,t) is the composite's own 0..1 UV.
     */
    public record SpriteLayer(TextureAtlasSprite sprite, int tint, float[] map) {}

    /**
     * Key for a texture assembled from ATLAS SPRITES rather than from resource
     * PNGs: the composite is sized to the largest layer and each layer is
     * nearest-sampled through its {@link SpriteLayer#map} with alpha blending.
     */
    public static TexKey spriteStack(String id, List<SpriteLayer> layers) {
        return new StackKey(id, layers);
    }

    /** Copy a w*h region of {@code src} (tint-multiplied when {@code tint >= 0}). */
    static NativeImage copyRegion(NativeImage src, int x, int y, int w, int h, int tint) {
        NativeImage out = new NativeImage(w, h, false);
        float tr = 1f, tg = 1f, tb = 1f;
        if (tint >= 0) {
            tr = ((tint >> 16) & 0xFF) / 255f;
            tg = ((tint >> 8) & 0xFF) / 255f;
            tb = (tint & 0xFF) / 255f;
        }
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                int argb = src.getPixel(x + i, y + j);
                if (tint >= 0) {
                    int a = (argb >>> 24) & 0xFF;
                    int r = (int) (((argb >> 16) & 0xFF) * tr);
                    int g = (int) (((argb >> 8) & 0xFF) * tg);
                    int b = (int) ((argb & 0xFF) * tb);
                    argb = (a << 24) | (r << 16) | (g << 8) | b;
                }
                out.setPixel(i, j, argb);
            }
        }
        return out;
    }

    /** A sprite's pixels, via the {@code SpriteContents} image. */
    private static final class SpriteKey extends TexKey {
        private final TextureAtlasSprite sprite;
        private final int tint;

        SpriteKey(String id, TextureAtlasSprite sprite, int tint) {
            super(id);
            this.sprite = sprite;
            this.tint = tint;
        }

        @Override
        public NativeImage load(Minecraft mc) {
            SpriteContents contents = sprite.contents();
            NativeImage full = ((SpriteContentsAccessor) contents).pos2obj$getImage();
            int w = Math.min(contents.width(), full.getWidth());
            int h = Math.min(contents.height(), full.getHeight());
            return copyRegion(full, 0, 0, w, h, tint);
        }
    }

    /** A composite of sprite layers mapped into a shared UV space (see {@link #spriteStack}). */
    private static final class StackKey extends TexKey {
        private final List<SpriteLayer> layers;

        StackKey(String id, List<SpriteLayer> layers) {
            super(id);
            this.layers = layers;
        }

        @Override
        public NativeImage load(Minecraft mc) throws IOException {
            if (layers.isEmpty()) throw new IOException("sprite stack with no layers: " + id());
            int w = 1, h = 1;
            for (SpriteLayer l : layers) {
                SpriteContents c = l.sprite().contents();
                w = Math.max(w, c.width());
                h = Math.max(h, c.height());
            }
            NativeImage out = new NativeImage(w, h, true);
            for (SpriteLayer l : layers) {
                SpriteContents c = l.sprite().contents();
                NativeImage src = ((SpriteContentsAccessor) c).pos2obj$getImage();
                int sw = Math.min(c.width(), src.getWidth());
                int sh = Math.min(c.height(), src.getHeight());
                float[] m = l.map();
                float tr = 1f, tg = 1f, tb = 1f;
                if (l.tint() >= 0) {
                    tr = ((l.tint() >> 16) & 0xFF) / 255f;
                    tg = ((l.tint() >> 8) & 0xFF) / 255f;
                    tb = (l.tint() & 0xFF) / 255f;
                }
                for (int y = 0; y < h; y++) {
                    float v = (y + 0.5f) / h;
                    for (int x = 0; x < w; x++) {
                        // Map each destination pixel back through the UV map and
                        // nearest-sample the sprite.
                        float u = (x + 0.5f) / w;
                        float lu = m[0] + m[1] * u + m[2] * v;
                        float lv = m[3] + m[4] * u + m[5] * v;
                        int sx = Math.min(sw - 1, Math.max(0, (int) Math.floor(lu * sw)));
                        int sy = Math.min(sh - 1, Math.max(0, (int) Math.floor(lv * sh)));
                        int s = src.getPixel(sx, sy);
                        int sa = (s >>> 24) & 0xFF;
                        if (sa == 0) continue;
                        float a = sa / 255f;
                        int d = out.getPixel(x, y);
                        int da = (d >>> 24) & 0xFF;
                        int r = (int) (((s >> 16) & 0xFF) * tr * a + ((d >> 16) & 0xFF) * (1 - a));
                        int g = (int) (((s >> 8) & 0xFF) * tg * a + ((d >> 8) & 0xFF) * (1 - a));
                        int b = (int) ((s & 0xFF) * tb * a + (d & 0xFF) * (1 - a));
                        int na = Math.min(255, (int) (sa + da * (1 - a)));
                        out.setPixel(x, y, (na << 24) | (r << 16) | (g << 8) | b);
                    }
                }
            }
            return out;
        }
    }

    /** Resource PNG, read through the resource manager. */
    private static final class ResourceKey extends TexKey {
        private final Identifier path;

        ResourceKey(String id, Identifier path) {
            super(id);
            this.path = path;
        }

        @Override
        public NativeImage load(Minecraft mc) throws IOException {
            Resource res = mc.getResourceManager().getResource(path)
                .orElseThrow(() -> new IOException("resource not found: " + path));
            try (InputStream in = res.open()) {
                return NativeImage.read(in);
            }
        }
    }

    /** A composite of resource layers drawn bottom-up (see {@link #composite}). */
    private static final class CompositeKey extends TexKey {
        private final List<CompositeLayer> layers;

        CompositeKey(String id, List<CompositeLayer> layers) {
            super(id);
            this.layers = layers;
        }

        @Override
        public NativeImage load(Minecraft mc) throws IOException {
            NativeImage out = null;
            try {
                for (CompositeLayer layer : layers) {
                    Resource res = mc.getResourceManager().getResource(layer.png())
                        .orElseThrow(() -> new IOException("resource not found: " + layer.png()));
                    try (InputStream in = res.open()) {
                        NativeImage src = NativeImage.read(in);
                        try {
                            if (out == null) {
                                out = copyRegion(src, 0, 0, src.getWidth(), src.getHeight(), layer.tint());
                            } else {
                                blend(out, src, layer.tint());
                            }
                        } finally {
                            src.close();
                        }
                    }
                }
            } catch (IOException | RuntimeException e) {
                if (out != null) out.close(); // a later layer failed: release the earlier ones
                throw e;
            }
            if (out == null) throw new IOException("composite with no layers: " + id());
            return out;
        }

        /** Source-over blend of {@code src} (tint-multiplied) onto {@code dst}. */
        private static void blend(NativeImage dst, NativeImage src, int tint) {
            float tr = 1f, tg = 1f, tb = 1f;
            if (tint >= 0) {
                tr = ((tint >> 16) & 0xFF) / 255f;
                tg = ((tint >> 8) & 0xFF) / 255f;
                tb = (tint & 0xFF) / 255f;
            }
            // Clamp to the overlapping area so mismatched layer sizes crop
            // instead of reading out of bounds.
            int w = Math.min(dst.getWidth(), src.getWidth());
            int h = Math.min(dst.getHeight(), src.getHeight());
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int s = src.getPixel(x, y);
                    int sa = (s >>> 24) & 0xFF;
                    if (sa == 0) continue;
                    float a = sa / 255f;
                    float sr = ((s >> 16) & 0xFF) * tr;
                    float sg = ((s >> 8) & 0xFF) * tg;
                    float sb = (s & 0xFF) * tb;
                    int d = dst.getPixel(x, y);
                    int da = (d >>> 24) & 0xFF;
                    int r = (int) (sr * a + ((d >> 16) & 0xFF) * (1 - a));
                    int g = (int) (sg * a + ((d >> 8) & 0xFF) * (1 - a));
                    int b = (int) (sb * a + (d & 0xFF) * (1 - a));
                    int na = Math.min(255, (int) (sa + da * (1 - a)));
                    dst.setPixel(x, y, (na << 24) | (r << 16) | (g << 8) | b);
                }
            }
        }
    }

    /** Player skin from Mojang CDN (legacy 64x32 skins expanded to 64x64). */
    private static final class SkinKey extends TexKey {
        private final String url;

        SkinKey(String id, String url) {
            super(id);
            this.url = url;
        }

        @Override
        public NativeImage load(Minecraft mc) throws IOException {
            try {
                URI uri = URI.create(url);
                String host = uri.getHost() == null ? "" : uri.getHost();
                if (!host.endsWith(".minecraft.net") && !host.equals("textures.minecraft.net")) {
                    throw new IOException("unexpected skin host: " + host);
                }
                HttpURLConnection conn = (HttpURLConnection) uri.toURL().openConnection();
                conn.setConnectTimeout(4000);
                conn.setReadTimeout(4000);
                try (InputStream in = conn.getInputStream()) {
                    NativeImage img = NativeImage.read(in);
                    if (img.getHeight() == 32 && img.getWidth() == 64) {
                        // Legacy 64x32 skin: expand to the 64x64 layout.
                        NativeImage expanded = copyExpand(img);
                        img.close();
                        return expanded;
                    }
                    return img;
                }
            } catch (Exception e) {
                Resource res = mc.getResourceManager()
                    .getResource(Identifier.fromNamespaceAndPath("minecraft",
                        "textures/entity/player/wide/steve.png"))
                    .orElseThrow(() -> new IOException("steve fallback missing"));
                try (InputStream in = res.open()) {
                    return NativeImage.read(in);
                }
            }
        }

        private static NativeImage copyExpand(NativeImage src) {
            NativeImage out = new NativeImage(64, 64, false);
            for (int j = 0; j < 64; j++) {
                for (int i = 0; i < 64; i++) {
                    out.setPixel(i, j, j < 32 ? src.getPixel(i, j) : 0);
                }
            }
            return out;
        }
    }
}
