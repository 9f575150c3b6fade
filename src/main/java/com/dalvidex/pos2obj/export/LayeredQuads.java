package com.dalvidex.pos2obj.export;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;

// Collapses groups of co-located quads (same four corner positions and facing) that differ only by their
// texture into a single quad carrying an ordered list of sprite layers.
final class LayeredQuads {

    private LayeredQuads() {}

    // tex defaults to the key derived from sprite + tint.
    record Quad(TextureAtlasSprite sprite, int tint, float[][] pos, float[][] uv, float[] normal,
                Direction cull, TexKey tex) {
        Quad(TextureAtlasSprite sprite, int tint, float[][] pos, float[][] uv, float[] normal, Direction cull) {
            this(sprite, tint, pos, uv, normal, cull, TexKey.sprite(sprite, tint));
        }
    }

    private static final float POS_EPS = 1.0e-4f;

    // Merge quads that share a face but carry different textures into layered quads. Corners may be
    // listed in different orders, so each base corner is matched to a top corner BY position (any
    // permutation), and the affine map from the base's UVs to the top layer's UVs is solved from that
    // correspondence. The first quad of a group is the base layer; later matches stack on top of it.
    static List<Quad> merge(List<Quad> quads) {
        if (quads.size() < 2) return quads;
        List<Quad> out = new ArrayList<>(quads.size());
        boolean[] used = new boolean[quads.size()];
        for (int i = 0; i < quads.size(); i++) {
            if (used[i]) continue;
            Quad base = quads.get(i);
            List<TexKey.SpriteLayer> layers = null;
            StringBuilder id = null;
            for (int j = i + 1; j < quads.size(); j++) {
                if (used[j]) continue;
                Quad top = quads.get(j);
                float[] map = layerMap(base, top);
                if (map == null) continue;
                if (layers == null) {
                    layers = new ArrayList<>();
                    layers.add(new TexKey.SpriteLayer(base.sprite(), base.tint(), new float[]{0, 1, 0, 0, 0, 1}));
                    id = new StringBuilder(base.tex().id());
                }
                layers.add(new TexKey.SpriteLayer(top.sprite(), top.tint(), map));
                id.append("__").append(top.tex().id());
                if (!isIdentity(map)) id.append(mapSuffix(map)); // distinct orientations ⇒ distinct group
                used[j] = true;
            }
            if (layers == null) {
                out.add(base);
            } else {
                TexKey tex = TexKey.spriteStack(id.toString(), layers);
                out.add(new Quad(base.sprite(), base.tint(), base.pos(), base.uv(), base.normal(), base.cull(), tex));
            }
        }
        return out;
    }

    // Affine map (a,b,c,d,e,f) taking the BASE quad's UV at a point onto the TOP layer's UV at the same
    // point; null unless both quads face the same way and their corners coincide within POS_EPS.
    private static float[] layerMap(Quad base, Quad top) {
        float[] bn = base.normal(), tn = top.normal();
        if (bn[0] * tn[0] + bn[1] * tn[1] + bn[2] * tn[2] < 0.99f) return null; // not the same facing
        // Match each base corner to a top corner by POSITION (order/direction-independent).
        int[] match = new int[4];
        boolean[] taken = new boolean[4];
        for (int a = 0; a < 4; a++) {
            match[a] = -1;
            for (int b = 0; b < 4; b++) {
                if (taken[b] || !samePos(base.pos()[a], top.pos()[b])) continue;
                match[a] = b;
                taken[b] = true;
                break;
            }
            if (match[a] < 0) return null; // no top corner at this position
        }
        // Base edge basis (s along corner 0→1, t along 0→3); invert it to get (s,t) from a base UV.
        float[][] bu = base.uv();
        float e1u = bu[1][0] - bu[0][0], e1v = bu[1][1] - bu[0][1];
        float e2u = bu[3][0] - bu[0][0], e2v = bu[3][1] - bu[0][1];
        float det = e1u * e2v - e2u * e1v;
        if (Math.abs(det) < 1.0e-8f) return null;
        float su = e2v / det, sv = -e2u / det, s0 = -(su * bu[0][0] + sv * bu[0][1]);
        float tu = -e1v / det, tv = e1u / det, t0 = -(tu * bu[0][0] + tv * bu[0][1]);
        // Express (s,t) in the top layer's UVs at the matched corners.
        float[][] tuv = top.uv();
        float[] l0 = tuv[match[0]], l1 = tuv[match[1]], l3 = tuv[match[3]];
        float f1u = l1[0] - l0[0], f1v = l1[1] - l0[1];
        float f2u = l3[0] - l0[0], f2v = l3[1] - l0[1];
        return new float[]{
                l0[0] + f1u * s0 + f2u * t0, f1u * su + f2u * tu, f1u * sv + f2u * tv,
                l0[1] + f1v * s0 + f2v * t0, f1v * su + f2v * tu, f1v * sv + f2v * tv};
    }

    private static boolean samePos(float[] a, float[] b) {
        return Math.abs(a[0] - b[0]) < POS_EPS && Math.abs(a[1] - b[1]) < POS_EPS && Math.abs(a[2] - b[2]) < POS_EPS;
    }

    private static boolean isIdentity(float[] m) {
        float[] id = {0, 1, 0, 0, 0, 1};
        for (int i = 0; i < 6; i++) if (Math.abs(m[i] - id[i]) > POS_EPS) return false;
        return true;
    }

    private static String mapSuffix(float[] m) {
        int h = 17;
        for (float f : m) h = h * 31 + Math.round(f * 1024f);
        return String.format(Locale.ROOT, "_m%08x", h);
    }
}
