// Stand-in for the game's ModelPart: boxes, in pixels, drawn with the usual texture layout.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

public final class ModelPart {
    private final List<Cube> cubes;

    public ModelPart(List<Cube> cubes) {
        this.cubes = cubes;
    }

    public void render(PoseStack pose, VertexConsumer out, int light, int overlay) {
        cubes.forEach(c -> c.emit(pose.last(), out));
    }

    /**
     * A box from (x0, y0, z0) to (x1, y1, z1) in pixels, y up, whose faces take their texture from (u, v) on a texW x texH
     * texture as usual: the depth-wide side, the front, the other side and the back in a row, top and bottom above.
     */
    public record Cube(float x0, float y0, float z0, float x1, float y1, float z1, int u, int v, int texW, int texH) {
        /** Per face (-Z, +Z, +X, -X, +Y, -Y): its corners as x, y, z each 0 (min) or 1 (max), from the bottom left on. */
        private static final String[] CORNERS = {"100 000 010 110", "001 101 111 011", "101 100 110 111",
                "000 001 011 010", "011 111 110 010", "101 001 000 100"};
        private static final int[][] NORMALS = {{0, 0, -1}, {0, 0, 1}, {1, 0, 0}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}};

        public void emit(PoseStack.Pose pose, VertexConsumer out) {
            float w = x1 - x0, h = y1 - y0, d = z1 - z0;
            // per face: left, top, width and height of its texture rectangle, from (u, v)
            float[][] rects = {{d, d, w, h}, {2 * d + w, d, w, h}, {0, d, d, h}, {d + w, d, d, h}, {d, 0, w, d}, {d + w, 0, w, d}};
            for (int f = 0; f < 6; f++) {
                String[] corners = CORNERS[f].split(" ");
                float[] r = rects[f];
                for (int k = 0; k < 4; k++) {
                    String c = corners[k];
                    out.addVertex(pose, (c.charAt(0) == '0' ? x0 : x1) / 16f, (c.charAt(1) == '0' ? y0 : y1) / 16f,
                                    (c.charAt(2) == '0' ? z0 : z1) / 16f)
                            .setUv((u + r[0] + (k == 1 || k == 2 ? r[2] : 0)) / texW, (v + r[1] + (k < 2 ? r[3] : 0)) / texH)
                            .setNormal(pose, NORMALS[f][0], NORMALS[f][1], NORMALS[f][2]);
                }
            }
        }
    }
}
