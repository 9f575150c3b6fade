/*
 * Unit checks of the export stages, run without starting a game. BakeCollector merges coplanar
 * full faces into baked sheets. MeshBuilder.optimize snaps and deduplicates quads. LayeredQuads
 * stacks coincident sprites into one texture. TextureStore packs a padded atlas and scales images.
 * BoxUv turns a box by yaw or moves its up face. Test images come from gen, whose pixels encode a
 * seed and their own coordinates, so any moved or resampled pixel shows up as a wrong value.
 */
package com.dalvidex.pos2obj.export;

import static com.dalvidex.pos2obj.export.BakeCollector.LAYER_ALPHA;
import static com.dalvidex.pos2obj.export.BakeCollector.LAYER_SOLID;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.Test;

class ExportRulesTest {

    /**
     * Seed in the red byte, x in green, y in blue, fully opaque; for example px(9, 2, 1) is
     * 0xFF090201. Values stay distinct only while s, x and y are below 256.
     */
    static int px(int s, int x, int y) { return 0xFF000000 | s << 16 | x << 8 | y; }

    /**
     * A generated texture key whose loader paints every pixel with px(s, x, y); the scale test
     * shows that a true pre leaves the image unscaled.
     */
    static TexKey gen(String id, int w, int h, int s, boolean pre) {
        return TexKey.generated(id, mc -> {
            NativeImage im = new NativeImage(w, h, false);
            for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) im.setPixel(x, y, px(s, x, y));
            return im;
        }, pre);
    }

    /** Block face on plane z, spanning x..x+1, y..y+h. */
    static float[][] face(float x, float y, float z, float h) {
        // Corners run counter-clockwise seen from +z, so the winding check reads them as facing
        // +z.
        return new float[][]{{x, y, z}, {x + 1, y, z}, {x + 1, y + h, z}, {x, y + h, z}};
    }

    static float[][] uv() { return new float[][]{{0, 0}, {1, 0}, {1, 1}, {0, 1}}; }

    /** The quad's corner winding must face the way its normal says. */
    static void assertWinding(MeshBuilder.Quad q) {
        float[][] p = q.pos();
        float[] a = new float[3], b = new float[3];
        for (int i = 0; i < 3; i++) { a[i] = p[1][i] - p[0][i]; b[i] = p[2][i] - p[0][i]; }
        float[] n = q.normal();
        // Cross product of the edges from corner 0 to corners 1 and 2, dotted with the stated
        // normal; it is positive only when those corners turn counter-clockwise seen from where
        // the normal points. Corner 3 is never checked.
        float d = (a[1] * b[2] - a[2] * b[1]) * n[0] + (a[2] * b[0] - a[0] * b[2]) * n[1]
                + (a[0] * b[1] - a[1] * b[0]) * n[2];
        assertTrue(d > 0, "winding disagrees with normal " + Arrays.toString(n));
    }

    @Test
    void bakeMergesWallRefusesPartialFacesSplitsLayersAndSpillsSheets() throws IOException {
        // The 64/256 case below treats the first argument as the tile size in pixels and the
        // second as the largest sheet side.
        BakeCollector bc = new BakeCollector(16, 4096);
        TexKey t = gen("t", 16, 16, 1, false);
        // A 3 x 2 wall of full north faces on plane z 0, each cell taken once, so all six are
        // accepted.
        for (int x = 0; x < 3; x++)
            for (int y = 0; y < 2; y++)
                assertTrue(bc.tryAdd(x, y, 0, Direction.NORTH, t, face(x, y, 0, 1), uv(), LAYER_SOLID));
        assertFalse(bc.tryAdd(0, 0, 0, Direction.NORTH, t, face(0, 0, 0.5f, 1), uv(), LAYER_SOLID), "off plane");
        // Cell x 5 is free, but the face is only half a block tall.
        assertFalse(bc.tryAdd(5, 0, 0, Direction.NORTH, t, face(5, 0, 0, 0.5f), uv(), LAYER_SOLID), "sliver");
        assertFalse(bc.tryAdd(0, 0, 0, Direction.NORTH, t, face(0, 0, 0, 1), uv(), LAYER_SOLID), "cell taken");
        // adjacent to the wall on the same plane, but alpha: must not merge or share its sheet
        assertTrue(bc.tryAdd(3, 0, 0, Direction.NORTH, t, face(3, 0, 0, 1), uv(), LAYER_ALPHA));
        MeshBuilder mesh = new MeshBuilder();
        BakeCollector.Stats s = bc.flush(mesh, new ArrayList<>());
        // Seven faces are consumed: six in the wall and one alpha face. They come out as two
        // quads: the whole wall as one and the alpha face alone.
        assertEquals(7, s.facesConsumed());
        assertEquals(2, s.quadsEmitted());
        // Each group id names its layer and a sheet index starting at 0.
        assertEquals(Set.of("bake_solid_0", "bake_alpha_0"), mesh.keys().keySet());
        List<MeshBuilder.Quad> wall = mesh.quads().get("bake_solid_0");
        assertEquals(1, wall.size());
        float[] lo = {9, 9, 9}, hi = {-9, -9, -9};
        for (float[] v : wall.get(0).pos())
            for (int i = 0; i < 3; i++) { lo[i] = Math.min(lo[i], v[i]); hi[i] = Math.max(hi[i], v[i]); }
        // The merged quad covers x 0..3 and y 0..2 on z 0, with the north normal -z.
        assertArrayEquals(new float[]{0, 0, 0, 3, 2, 0}, new float[]{lo[0], lo[1], lo[2], hi[0], hi[1], hi[2]});
        assertArrayEquals(new float[]{0, 0, -1}, wall.get(0).normal());
        assertWinding(wall.get(0));

        // 20 separate 64px tiles (68px with gutter) cannot fit one 256px sheet
        BakeCollector small = new BakeCollector(64, 256);
        // Faces at x 0, 2, ..., 38 are never adjacent, so none merge and 20 quads come out.
        for (int i = 0; i < 20; i++)
            small.tryAdd(2 * i, 0, 0, Direction.NORTH, t, face(2 * i, 0, 0, 1), uv(), LAYER_SOLID);
        MeshBuilder m2 = new MeshBuilder();
        BakeCollector.Stats s2 = small.flush(m2, new ArrayList<>());
        // Twenty 68 x 68 tiles cover 92,480 px², more than the 65,536 px² of one 256 x 256 sheet.
        assertTrue(s2.sheets() > 1, "sheets: " + s2.sheets());
        assertEquals(20, s2.quadsEmitted());
        for (String id : m2.keys().keySet()) {
            NativeImage sheet = m2.keys().get(id).load(null);
            // Each sheet stays within the limit and each UV stays in 0..1, so every quad maps
            // inside its own sheet.
            assertTrue(sheet.getWidth() <= 256 && sheet.getHeight() <= 256, id);
            for (MeshBuilder.Quad q : m2.quads().get(id))
                for (float[] c : q.uv())
                    assertTrue(c[0] >= 0 && c[0] <= 1 && c[1] >= 0 && c[1] <= 1, id + " uv " + Arrays.toString(c));
        }
    }

    @Test
    void optimizeSnapsDropsDegenerateAndDuplicatesKeepsReorderedAndEmptiesGroups() {
        MeshBuilder m = new MeshBuilder();
        TexKey a = gen("a", 1, 1, 1, false), b = gen("b", 1, 1, 1, false);
        float[] n = {0, 0, 1};
        float g = 342 / 1024f; // 0.3337 snaps here
        // The test takes the grid to be 1/1024: 1.0004 × 1024 ≈ 1024.4 rounds to 1024, which is 1,
        // and 0.3337 × 1024 ≈ 341.7 rounds to 342, which is g.
        m.addQuad(a, new float[][]{{0, 0, 0}, {1.0004f, 0, 0}, {1, 0.3337f, 0}, {0, 0.3337f, 0}}, uv(), n);
        m.addQuad(a, new float[][]{{0, 0, 0}, {1, 0, 0}, {1, g, 0}, {0, g, 0}}, uv(), n); // same once snapped
        m.addQuad(a, new float[][]{{1, 0, 0}, {1, g, 0}, {0, g, 0}, {0, 0, 0}},
                new float[][]{{1, 0}, {1, 1}, {0, 1}, {0, 0}}, n); // same quad, other corner order
        float e = 0.0003f; // collapses to a point on the grid
        // 0.0003 × 1024 ≈ 0.31 rounds to 0, so all four corners become (0, 0, 0).
        m.addQuad(b, new float[][]{{0, 0, 0}, {e, 0, 0}, {e, e, 0}, {0, e, 0}}, uv(), n);
        MeshBuilder.OptStats s = m.optimize();
        // Only the second quad is dropped as a duplicate. The third has the same corners and UVs
        // but starts at another corner, and it survives, so group a keeps two quads.
        assertEquals(1, s.degenerateRemoved());
        assertEquals(1, s.duplicateRemoved());
        assertEquals(2, m.quads().get("a").size());
        // The first quad survives with its snapped corners: 1.0004 became exactly 1 and 0.3337
        // became g.
        float[][] p = m.quads().get("a").get(0).pos();
        assertEquals(1f, p[1][0]);
        assertEquals(g, p[2][1]);
        // Once its only quad is gone, group b is dropped from both the quads and the texture keys.
        assertFalse(m.quads().containsKey("b"));
        assertFalse(m.keys().containsKey("b"));
    }

    static TextureAtlasSprite sprite(String name) {
        return new TextureAtlasSprite(new SpriteContents(Identifier.fromNamespaceAndPath("minecraft", "block/" + name),
                new NativeImage(16, 16, false)), 0f, 0.5f, 0f, 0.5f);
    }

    @Test
    void layeredMergeStacksCoincidentQuadsOnly() {
        TextureAtlasSprite sa = sprite("a"), sb = sprite("b"), sc = sprite("c");
        float[] n = {0, 0, 1};
        float[][] p = face(0, 0, 0, 1), t = uv();
        var base = new LayeredQuads.Quad(sa, -1, p, t, n, null);
        // same corners listed from another start, each corner keeping its UV
        var top = new LayeredQuads.Quad(sb, -1, new float[][]{p[2], p[3], p[0], p[1]},
                new float[][]{t[2], t[3], t[0], t[1]}, n, null);
        // These share base's corners but either face the other way or sit one block further along
        // z, so neither may stack.
        var back = new LayeredQuads.Quad(sc, -1, p, t, new float[]{0, 0, -1}, null);
        var moved = new LayeredQuads.Quad(sc, -1, face(0, 0, 1, 1), t, n, null);
        List<LayeredQuads.Quad> out = LayeredQuads.merge(List.of(base, top, back, moved));
        // base and top coincide and become one quad whose texture id joins both sprite ids with a
        // double underscore. back and moved pass through as the same objects, in input order.
        assertEquals(3, out.size());
        assertEquals("block_a__block_b", out.get(0).tex().id());
        assertSame(back, out.get(1));
        assertSame(moved, out.get(2));
        // The u coordinates are swapped at every corner, so b is mirrored against a. The merged id
        // then ends in _m and eight hex digits.
        var flipped = new LayeredQuads.Quad(sb, -1, p, new float[][]{t[1], t[0], t[3], t[2]}, n, null);
        String id = LayeredQuads.merge(List.of(base, flipped)).get(0).tex().id();
        assertTrue(id.matches("block_a__block_b_m[0-9a-f]{8}"), id);
    }

    @Test
    void textureStorePacksBordersPlaceholdersAndScales() {
        List<String> warn = new ArrayList<>();
        Map<String, NativeImage> imgs = new HashMap<>();
        // The second argument acts as the scale factor: at 1 images keep their size, and at 2 the
        // 3 x 2 image below comes back 6 x 4.
        try (TextureStore st = new TextureStore(null, 1)) {
            int[][] sizes = {{8, 8}, {20, 32}, {16, 16}, {70, 12}, {5, 24}};
            for (int i = 0; i < sizes.length; i++)
                imgs.put("i" + i, st.get(gen("i" + i, sizes[i][0], sizes[i][1], i + 1, false), warn));
            assertTrue(warn.isEmpty());
            // A loader that throws yields a placeholder and one warning that names the key,
            // instead of an exception.
            NativeImage ph = st.get(TexKey.generated("bad", mc -> { throw new IOException("boom"); }), warn);
            imgs.put("bad", ph);
            assertEquals(1, warn.size());
            assertTrue(warn.get(0).contains("bad"), warn.get(0));
            assertEquals(16, ph.getWidth());
            assertEquals(0xFFFF00FF, ph.getPixel(0, 0));
            assertEquals(0xFF000000, ph.getPixel(8, 0));
            assertEquals(0xFFFF00FF, ph.getPixel(15, 15));

            TextureStore.Atlas at = st.packAtlas();
            NativeImage im = at.image();
            // A single set bit means both atlas sides are powers of two.
            assertEquals(1, Integer.bitCount(at.width()));
            assertEquals(1, Integer.bitCount(at.height()));
            assertEquals(at.width(), im.getWidth());
            assertEquals(at.height(), im.getHeight());
            // The placeholder is packed too, so the atlas holds six entries.
            assertEquals(imgs.keySet(), at.entries().keySet());
            for (var en : at.entries().entrySet()) {
                TextureStore.AtlasEntry e = en.getValue();
                NativeImage src = imgs.get(en.getKey());
                assertEquals(src.getWidth(), e.w());
                assertEquals(src.getHeight(), e.h());
                // Checks each entry from 4 px before to 4 px past its edges: border pixels must
                // repeat the nearest edge pixel. For example, offset (-4, -4) must equal the
                // source's (0, 0).
                for (int y = -4; y < e.h() + 4; y++)
                    for (int x = -4; x < e.w() + 4; x++)
                        assertEquals(src.getPixel(Math.min(Math.max(x, 0), e.w() - 1), Math.min(Math.max(y, 0), e.h() - 1)),
                                im.getPixel(e.x() + x, e.y() + y), en.getKey() + " at " + x + "," + y);
                for (TextureStore.AtlasEntry o : at.entries().values()) {
                    if (o == e) continue;
                    // Each entry's rectangle grown by its 4 px border must not overlap another's,
                    // so two entries stay at least 8 px apart.
                    assertTrue(e.x() + e.w() + 4 <= o.x() - 4 || o.x() + o.w() + 4 <= e.x() - 4
                            || e.y() + e.h() + 4 <= o.y() - 4 || o.y() + o.h() + 4 <= e.y() - 4, "overlap " + en.getKey());
                    // A taller entry comes before a shorter one in row order: a smaller y, or the
                    // same y and a smaller x.
                    if (e.h() > o.h())
                        assertTrue(e.y() < o.y() || e.y() == o.y() && e.x() < o.x(), "tallest first: " + en.getKey());
                }
            }
        }
        try (TextureStore st = new TextureStore(null, 2)) {
            NativeImage up = st.get(gen("n", 3, 2, 9, false), warn);
            assertEquals(6, up.getWidth());
            assertEquals(4, up.getHeight());
            // Nearest-neighbour doubling: output (5, 3) reads source (5/2, 3/2) = (2, 1), and
            // output (2, 1) reads source (1, 0).
            assertEquals(px(9, 2, 1), up.getPixel(5, 3));
            assertEquals(px(9, 1, 0), up.getPixel(2, 1));
            NativeImage pre = st.get(gen("p", 3, 2, 9, true), warn);
            assertEquals(3, pre.getWidth());
            assertEquals(2, pre.getHeight());
        }
    }

    @Test
    void boxUvTurnsByYawAndRemapsUp() {
        TexKey t = gen("box", 64, 64, 1, false);
        MeshBuilder m0 = new MeshBuilder(), m90 = new MeshBuilder(), mE = new MeshBuilder();
        // The two calls differ only in 0 against 90, which the checks below treat as the yaw in
        // degrees.
        BoxUv.emit(m0, t, 1, 2, 3, 2, 0, 1, 6, 4, 3, 0, 0, 64, 64, 0, 8, 8, 0);
        BoxUv.emit(m90, t, 1, 2, 3, 2, 0, 1, 6, 4, 3, 0, 0, 64, 64, 90, 8, 8, 0);
        BoxUv.emit(mE, t, 1, 2, 3, 2, 0, 1, 6, 4, 3, 0, 0, 4, 4, 2, 64, 64, 0, 8, 8, 0, Direction.EAST);
        List<MeshBuilder.Quad> a = m0.quads().get("box"), b = m90.quads().get("box"), c = mE.quads().get("box");
        assertArrayEquals(new float[]{0, 0, -1}, a.get(0).normal(), 1e-6f);
        assertArrayEquals(new float[]{1, 0, 0}, b.get(0).normal(), 1e-6f); // -Z face turned to +X
        for (int i = 0; i < 6; i++) {
            float[] n = a.get(i).normal();
            // A quarter turn maps the normal (x, y, z) to (-z, y, x), so (0, 0, -1) becomes (1, 0,
            // 0).
            assertArrayEquals(new float[]{-n[2], n[1], n[0]}, b.get(i).normal(), 1e-6f);
            for (int k = 0; k < 4; k++) {
                // For example, a corner at (1, y, 3.5) must move to (1.5, y, 3).
                float[] v = a.get(i).pos()[k];
                // quarter turn about block-local (8, 8) px: x' = 16 - z, z' = x
                assertArrayEquals(new float[]{1 + 1 - (v[2] - 3), v[1], 3 + (v[0] - 1)}, b.get(i).pos()[k], 1e-5f);
            }
            assertWinding(b.get(i));
            assertWinding(c.get(i));
        }
        // With up moved to EAST, the box's +Y face, the fifth of the six emitted, faces +X and
        // lies at x 1.25, the largest x of any corner.
        MeshBuilder.Quad top = c.get(4); // the box's +Y face
        assertArrayEquals(new float[]{1, 0, 0}, top.normal(), 1e-6f);
        for (MeshBuilder.Quad q : c)
            for (float[] v : q.pos())
                assertTrue(v[0] <= 1.25f + 1e-6f, "top must be the +X-most face");
        for (float[] v : top.pos()) assertEquals(1.25f, v[0], 1e-6f);
    }
}
