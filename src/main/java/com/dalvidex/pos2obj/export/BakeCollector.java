package com.dalvidex.pos2obj.export;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Direction;

/**
 * Bakes block faces into sprite sheets to cut the object's quad count.
 *
 * Full, grid-aligned block faces are pulled out of the export stream, merged greedily into
 * larger rectangles per plane, their texture tiles re-sampled into a shared sprite sheet,
 * and emitted as fewer quads that reference the sheet.
 *
 * Any face the collector cannot represent as a whole tile is rejected (the caller exports
 * the face normally instead).
 */
public final class BakeCollector {
    /** Layer indices: opaque faces and faces with alpha bake to separate sheets. */
    public static final int LAYER_SOLID = 0;
    public static final int LAYER_ALPHA = 1;

    /** Local-space plane coordinates must be this close to a whole number for a tile. */
    private static final float EPS = 1.0e-4f;

    /** Gutter on every side of a placed rectangle, so neighbours can't bleed. */
    private static final int BORDER = 2;

    private final int uvSize;
    private final int maxAtlas;

    /** A group of block faces on one plane, facing one way. */
    private record PlaneKey(int axis, int slice, boolean positive, int layer) {
    }

    /** One block face: its texture and the UV at each of its four plane-local corners. */
    private record Cell(TexKey tex, float[][] cornerUv) {
    }

    /** A greedy rectangle of cells on a plane. */
    private record Rect(PlaneKey plane, int u0, int v0, int w, int h) {
    }

    /** A placed rectangle: which sheet, its top-left pixel (inside the border), and the rect. */
    private record Placement(Rect rect, int sheet, int x, int y) {
    }

    public record Stats(int facesConsumed, int quadsEmitted, int sheets, long bakedPixels) {
    }

    private final Map<PlaneKey, Map<Long, Cell>> planes = new HashMap<>();
    private final Map<String, NativeImage> sources = new HashMap<>();

    private int facesConsumed;

    public BakeCollector(int uvSize, int maxAtlas) {
        this.uvSize = Math.max(1, uvSize);
        // Atlas side: the largest power of two within the clamped limit.
        int limit = Math.max(256, Math.min(16384, maxAtlas));
        int p = 256;
        while (p * 2 <= limit) {
            p *= 2;
        }
        this.maxAtlas = p;
    }

    /**
     * Try to claim a face. Returns true when consumed — the caller skips it; false means
     * export it the normal way.
     */
    public boolean tryAdd(double ox, double oy, double oz, Direction dir, TexKey tex,
                          float[][] pos, float[][] uv, int layer) {
        int axis = dir.getAxis().ordinal();
        boolean positive = dir.getAxisDirection() == Direction.AxisDirection.POSITIVE;
        double[] origin = {ox, oy, oz};
        float plane = (float) (origin[axis] + (positive ? 1 : 0));

        for (float[] v : pos) {
            if (Math.abs(v[axis] - plane) > EPS) {
                return false; // not on the block's face plane
            }
        }
        int a1 = axis == 0 ? 1 : 0;
        int a2 = axis == 2 ? 1 : 2;

        float[][] cornerUv = new float[4][];
        for (int i = 0; i < 4; i++) {
            double d1 = pos[i][a1] - origin[a1];
            double d2 = pos[i][a2] - origin[a2];
            int f1 = (int) Math.round(d1);
            int f2 = (int) Math.round(d2);
            if (f1 < 0 || f1 > 1 || f2 < 0 || f2 > 1) {
                return false;
            }
            if (Math.abs(d1 - f1) > EPS || Math.abs(d2 - f2) > EPS) {
                return false; // a sub-block sliver, not a full tile
            }
            int idx = f2 * 2 + f1;
            if (cornerUv[idx] != null) {
                return false; // two corners claim one cell
            }
            cornerUv[idx] = new float[]{uv[i][0], uv[i][1]};
        }
        for (float[] c : cornerUv) {
            if (c == null) {
                return false;
            }
        }

        PlaneKey key = new PlaneKey(axis, Math.round(plane), positive, layer);
        long cell = pack((int) Math.round(origin[a1]), (int) Math.round(origin[a2]));
        if (planes.computeIfAbsent(key, k -> new HashMap<>()).putIfAbsent(cell, new Cell(tex, cornerUv)) != null) {
            return false; // the cell already holds a face: export this one the normal way
        }
        facesConsumed++;
        return true;
    }

    public boolean isEmpty() {
        return planes.isEmpty();
    }

    private static long pack(int u, int v) {
        return ((long) u << 32) ^ (v & 0xFFFFFFFFL);
    }

    /**
     * Packs, renders, and emits every bake sheet. Source textures that fail to load are
     * reported to {@code warnings}.
     */
    public Stats flush(MeshBuilder mesh, List<String> warnings) {
        int quads = 0;
        int sheetCount = 0;
        long bakedPixels = 0;

        // Solid and alpha layers bake to separate images and so must not share a sheet.
        for (int layer = LAYER_SOLID; layer <= LAYER_ALPHA; layer++) {
            List<Rect> rects = new ArrayList<>();
            for (Map.Entry<PlaneKey, Map<Long, Cell>> e : planes.entrySet()) {
                if (e.getKey().layer() != layer) {
                    continue;
                }
                greedy(e.getKey(), e.getValue(), rects);
            }
            if (rects.isEmpty()) {
                continue;
            }
            List<Placement> placements = new ArrayList<>();
            List<int[]> sheetSizes = new ArrayList<>(); // [width, height] per packed sheet
            pack(rects, placements, sheetSizes);

            String prefix = "bake_" + (layer == LAYER_SOLID ? "solid" : "alpha");
            for (int s = 0; s < sheetSizes.size(); s++) {
                int[] size = sheetSizes.get(s);
                int sheet = s;
                int sw = size[0];
                int sh = size[1];
                List<Placement> mine = placements.stream()
                        .filter(p -> p.sheet() == sheet)
                        .toList();

                TexKey key = TexKey.generated(prefix + "_" + s,
                        client -> render(mine, sw, sh, client, warnings),
                        true);
                for (Placement p : mine) {
                    emitQuad(mesh, key, p, sw, sh);
                    quads++;
                }
                bakedPixels += (long) sw * sh;
                sheetCount++;
            }
        }
        return new Stats(facesConsumed, quads, sheetCount, bakedPixels);
    }

    /** Clears the collected faces and closes the cached source images. */
    public void close() {
        planes.clear();
        for (NativeImage img : sources.values()) {
            if (img == null) {
                continue;
            }
            try {
                img.close();
            } catch (Exception ignored) {
            }
        }
        sources.clear();
    }

    /** Greedily merges the occupied cells of one plane into rectangles. */
    private void greedy(PlaneKey plane, Map<Long, Cell> cells, List<Rect> out) {
        // Cap each rectangle axis so any rectangle, with its border, fits an empty sheet.
        int maxSpan = Math.max(1, (maxAtlas - 2 * BORDER) / uvSize);

        int minU = Integer.MAX_VALUE;
        int minV = Integer.MAX_VALUE;
        int maxU = Integer.MIN_VALUE;
        int maxV = Integer.MIN_VALUE;
        for (long k : cells.keySet()) {
            int u = (int) (k >> 32);
            int v = (int) k;
            minU = Math.min(minU, u);
            maxU = Math.max(maxU, u);
            minV = Math.min(minV, v);
            maxV = Math.max(maxV, v);
        }
        int spanU = maxU - minU + 1;
        int spanV = maxV - minV + 1;
        boolean[] used = new boolean[spanU * spanV];

        for (int v = 0; v < spanV; v++) {
            for (int u = 0; u < spanU; u++) {
                if (used[v * spanU + u] || !cells.containsKey(pack(minU + u, minV + v))) {
                    continue;
                }
                int w = 1;
                while (w < maxSpan && u + w < spanU && !used[v * spanU + u + w]
                        && cells.containsKey(pack(minU + u + w, minV + v))) {
                    w++;
                }
                int h = 1;
                outer:
                while (h < maxSpan && v + h < spanV) {
                    for (int i = 0; i < w; i++) {
                        if (used[(v + h) * spanU + u + i]
                                || !cells.containsKey(pack(minU + u + i, minV + v + h))) {
                            break outer;
                        }
                    }
                    h++;
                }
                for (int dv = 0; dv < h; dv++) {
                    for (int du = 0; du < w; du++) {
                        used[(v + dv) * spanU + u + du] = true;
                    }
                }
                out.add(new Rect(plane, minU + u, minV + v, w, h));
            }
        }
    }

    /** Shelf-packs rectangles, tallest first, into power-of-two-sized sheets. */
    private void pack(List<Rect> rects, List<Placement> out, List<int[]> sheetSizes) {
        List<Rect> sorted = new ArrayList<>(rects);
        sorted.sort(Comparator.comparingInt((Rect r) -> r.h()).reversed());

        // One width for every sheet: the smallest power of two that holds the widest
        // rectangle and roughly squares the total area, capped at the atlas size.
        long area = 0;
        int widest = 64;
        for (Rect r : sorted) {
            area += (long) (r.w() * uvSize + 2 * BORDER) * (r.h() * uvSize + 2 * BORDER);
            widest = Math.max(widest, r.w() * uvSize + 2 * BORDER);
        }
        int width = Math.min(maxAtlas,
                Math.max(ceilPow2(widest), ceilPow2((int) Math.ceil(Math.sqrt(area)))));

        int sheet = 0;
        int x = 0;
        int y = 0;
        int rowH = 0;
        int sheetH = 0;
        for (Rect r : sorted) {
            int rw = r.w() * uvSize + 2 * BORDER;
            int rh = r.h() * uvSize + 2 * BORDER;
            if (x + rw > width) {
                x = 0;
                y += rowH;
                rowH = 0;
            }
            if (y + rh > maxAtlas) {
                // Close this sheet and start another. Keep the shared width for consistent sampling.
                sheetSizes.add(new int[]{width, ceilPow2(sheetH)});
                sheet++;
                x = 0;
                y = 0;
                rowH = 0;
                sheetH = 0;
            }
            out.add(new Placement(r, sheet, x + BORDER, y + BORDER));
            x += rw;
            rowH = Math.max(rowH, rh);
            sheetH = Math.max(sheetH, y + rh);
        }
        sheetSizes.add(new int[]{width, ceilPow2(sheetH)});
    }

    private static int ceilPow2(int v) {
        int p = 1;
        while (p < v) {
            p <<= 1;
        }
        return p;
    }

    /** Renders one sheet: copies every tile and pads each rectangle's border with its edge texels. */
    private NativeImage render(List<Placement> placements, int width, int height,
                               Minecraft mc, List<String> warnings) {
        NativeImage out = new NativeImage(width, height, false);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                out.setPixel(x, y, 0);
            }
        }
        for (Placement p : placements) {
            Map<Long, Cell> cells = planes.get(p.rect().plane());
            if (cells == null) {
                continue;
            }
            Rect r = p.rect();
            for (int cv = 0; cv < r.h(); cv++) {
                for (int cu = 0; cu < r.w(); cu++) {
                    Cell cell = cells.get(pack(r.u0() + cu, r.v0() + cv));
                    if (cell == null) {
                        continue;
                    }
                    NativeImage src = source(cell.tex(), mc, warnings);
                    if (src == null) {
                        continue;
                    }
                    blit(out, src, cell, p.x() + cu * uvSize, p.y() + cv * uvSize);
                }
            }
            padBorder(out, p.x(), p.y(), r.w() * uvSize, r.h() * uvSize);
        }
        return out;
    }

    /** Re-samples a tile from its corner UVs. */
    private void blit(NativeImage out, NativeImage src, Cell cell, int dx, int dy) {
        int sw = src.getWidth();
        int sh = src.getHeight();
        float[][] c = cell.cornerUv();
        for (int py = 0; py < uvSize; py++) {
            float fy = (py + 0.5f) / uvSize;
            for (int px = 0; px < uvSize; px++) {
                float fx = (px + 0.5f) / uvSize;
                float u = bilerp(c, 0, fx, fy);
                float v = bilerp(c, 1, fx, fy);
                int sx = clamp((int) (u * sw), 0, sw - 1);
                int sy = clamp((int) (v * sh), 0, sh - 1);
                out.setPixel(dx + px, dy + py, src.getPixel(sx, sy));
            }
        }
    }

    /** {@code corner[0]} is local (0,0); {@code corner[3]} is (1,1). */
    private static float bilerp(float[][] corners, int comp, float fx, float fy) {
        float c00 = corners[0][comp];
        float c10 = corners[1][comp];
        float c01 = corners[2][comp];
        float c11 = corners[3][comp];
        return c00 * (1 - fx) * (1 - fy) + c10 * fx * (1 - fy)
                + c01 * (1 - fx) * fy + c11 * fx * fy;
    }

    /** Extends edge texels outward so linear sampling near a rectangle edge reads sane colours. */
    private static void padBorder(NativeImage img, int x, int y, int w, int h) {
        for (int j = -BORDER; j < h + BORDER; j++) {
            int sj = clamp(j, 0, h - 1);
            for (int i = -BORDER; i < w + BORDER; i++) {
                if (i >= 0 && i < w && j >= 0 && j < h) {
                    continue;
                }
                int si = clamp(i, 0, w - 1);
                int px = x + i;
                int py = y + j;
                if (px < 0 || py < 0 || px >= img.getWidth() || py >= img.getHeight()) {
                    continue;
                }
                img.setPixel(px, py, img.getPixel(x + si, y + sj));
            }
        }
    }

    private static int clamp(int v, int lo, int hi) {
        return v < lo ? lo : Math.min(v, hi);
    }

    private NativeImage source(TexKey tex, Minecraft mc, List<String> warnings) {
        if (sources.containsKey(tex.id())) {
            return sources.get(tex.id());
        }
        NativeImage img = null;
        try {
            img = tex.load(mc);
        } catch (Exception e) {
            warnings.add("bake source failed: " + tex.id() + " (" + e.getMessage() + ")");
        }
        sources.put(tex.id(), img);
        return img;
    }

    /**
     * Emits the quad for a placed rectangle, with its winding flipped where needed so it
     * matches the face direction.
     */
    private void emitQuad(MeshBuilder mesh, TexKey tex, Placement p, int sheetW, int sheetH) {
        Rect r = p.rect();
        PlaneKey plane = r.plane();
        int axis = plane.axis();
        int a1 = axis == 0 ? 1 : 0;
        int a2 = axis == 2 ? 1 : 2;

        float u0 = r.u0();
        float u1 = r.u0() + r.w();
        float v0 = r.v0();
        float v1 = r.v0() + r.h();
        // Plane-local corners in order around the rectangle.
        float[][] local = {{u0, v0}, {u1, v0}, {u1, v1}, {u0, v1}};
        float[][] pos = new float[4][3];
        for (int i = 0; i < 4; i++) {
            pos[i][axis] = plane.slice();
            pos[i][a1] = local[i][0];
            pos[i][a2] = local[i][1];
        }

        float tx0 = (float) p.x() / sheetW;
        float ty0 = (float) p.y() / sheetH;
        float tx1 = (float) (p.x() + r.w() * uvSize) / sheetW;
        float ty1 = (float) (p.y() + r.h() * uvSize) / sheetH;
        float[][] uv = {{tx0, ty0}, {tx1, ty0}, {tx1, ty1}, {tx0, ty1}};

        float[] normal = new float[3];
        normal[axis] = plane.positive() ? 1 : -1;
        // The base winding faces positive on X and Z and negative on Y; swap two corners
        // when the face's direction disagrees.
        boolean baseIsPositive = axis != 1;
        if (baseIsPositive != plane.positive()) {
            swap(pos, 1, 3);
            swap(uv, 1, 3);
        }
        mesh.addQuad(tex, pos, uv, normal);
    }

    private static void swap(float[][] a, int i, int j) {
        float[] t = a[i];
        a[i] = a[j];
        a[j] = t;
    }
}
