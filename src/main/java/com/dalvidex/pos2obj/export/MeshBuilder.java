package com.dalvidex.pos2obj.export;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

// Accumulates exported quads grouped by texture key. No vertex sharing — every
// quad contributes its own 4 vertices.
public final class MeshBuilder {

    public record Quad(float[][] pos, float[][] uv, float[] normal) {}

    /** Counters returned by {@link #optimize()}. */
    public record OptStats(int weldGrid, int degenerateRemoved, int duplicateRemoved) {}

    private final Map<String, TexKey> keys = new LinkedHashMap<>();
    // insertion-ordered so output lists textures in a stable order
    private final Map<String, List<Quad>> quads = new LinkedHashMap<>();

    public void addQuad(TexKey key, float[][] pos, float[][] uv, float[] normal) {
        keys.putIfAbsent(key.id(), key);
        quads.computeIfAbsent(key.id(), k -> new ArrayList<>()).add(new Quad(pos, uv, normal));
    }

    public Map<String, TexKey> keys() { return keys; }
    public Map<String, List<Quad>> quads() { return quads; }

    public int faceCount() {
        int n = 0;
        for (List<Quad> l : quads.values()) n += l.size();
        return n;
    }

    /** Grid step that vertex positions are snapped to. */
    private static final float WELD = 1.0f / 1024.0f;
    /** Quads with area below this are dropped as degenerate. */
    private static final double DEGENERATE_AREA = 1.0e-8;

    /**
     * Snaps all vertex positions to a 1/1024 grid (in place), then drops degenerate quads and exact
     * duplicates within each texture group. Texture groups left empty are removed.
     *
     * @return drop counters.
     */
    public OptStats optimize() {
        int degenerate = 0, duplicate = 0;
        Iterator<Map.Entry<String, List<Quad>>> it = quads.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, List<Quad>> entry = it.next();
            List<Quad> in = entry.getValue();
            List<Quad> out = new ArrayList<>(in.size());
            Set<String> seen = new HashSet<>(in.size() * 2);
            for (Quad q : in) {
                // snap positions to the weld grid in place
                snap(q.pos());
                if (area(q.pos()) < DEGENERATE_AREA) { degenerate++; continue; }
                if (!seen.add(signature(q))) { duplicate++; continue; }
                out.add(q);
            }
            if (out.isEmpty()) { it.remove(); keys.remove(entry.getKey()); }
            else entry.setValue(out);
        }
        return new OptStats(1024, degenerate, duplicate);
    }

    private static void snap(float[][] pos) {
        for (float[] v : pos) {
            v[0] = Math.round(v[0] / WELD) * WELD;
            v[1] = Math.round(v[1] / WELD) * WELD;
            v[2] = Math.round(v[2] / WELD) * WELD;
        }
    }

    /** Quad area as two triangles (handles convex/planar quads). */
    private static double area(float[][] p) {
        return triArea(p[0], p[1], p[2]) + triArea(p[0], p[2], p[3]);
    }

    private static double triArea(float[] a, float[] b, float[] c) {
        double abx = b[0]-a[0], aby = b[1]-a[1], abz = b[2]-a[2];
        double acx = c[0]-a[0], acy = c[1]-a[1], acz = c[2]-a[2];
        double cx = aby*acz - abz*acy;
        double cy = abz*acx - abx*acz;
        double cz = abx*acy - aby*acx;
        return 0.5 * Math.sqrt(cx*cx + cy*cy + cz*cz);
    }

    /** Order-aware signature of the snapped positions, UVs and rounded normal; only quads
     *  repeated with the same corner order match. */
    private static String signature(Quad q) {
        StringBuilder sb = new StringBuilder(96);
        for (float[] v : q.pos()) {
            sb.append(Math.round(v[0] / WELD)).append(',').append(Math.round(v[1] / WELD)).append(',')
              .append(Math.round(v[2] / WELD)).append(';');
        }
        for (float[] t : q.uv()) sb.append(String.format(Locale.ROOT, "%.4f/%.4f;", t[0], t[1]));
        float[] n = q.normal();
        sb.append(Math.round(n[0])).append(',').append(Math.round(n[1])).append(',').append(Math.round(n[2]));
        return sb.toString();
    }
}
