package com.dalvidex.pos2obj.export;

import net.minecraft.core.Direction;

// Builds the faces of one Minecraft ModelPart-style cube with the standard texOffs UV layout.
//
// Input corners are in the cube's local pixel space (0..16). Each vertex is rotated by
// `yawDeg` about (pivotX, pivotZ), optionally remapped so that `up` becomes the model's up
// axis, then divided by 16 and offset by the block anchor (bx, by, bz). The face normal is
// transformed the same way. UVs are given in texture pixels and divided by texW/texH.
// All 6 faces are always emitted (never culled).
public final class BoxUv {

    private BoxUv() {}

    /** Emit a cube whose UV layout uses its rendered dimensions. */
    public static void emit(MeshBuilder mesh, TexKey tex,
                            double bx, double by, double bz,
                            double x0, double y0, double z0, double x1, double y1, double z1,
                            int u0, int v0, int texW, int texH,
                            double yawDeg, double pivotX, double pivotZ, double inflate) {
        emit(mesh, tex, bx, by, bz, x0, y0, z0, x1, y1, z1, u0, v0,
                (int) Math.round(x1 - x0), (int) Math.round(y1 - y0), (int) Math.round(z1 - z0),
                texW, texH, yawDeg, pivotX, pivotZ, inflate);
    }

    /**
     * Emit a cube whose UV layout is given by the texture-region size (sx,sy,sz) instead of
     * the rendered dimensions.
     */
    public static void emit(MeshBuilder mesh, TexKey tex,
                            double bx, double by, double bz,
                            double x0, double y0, double z0, double x1, double y1, double z1,
                            int u0, int v0, int sx, int sy, int sz,
                            int texW, int texH, double yawDeg, double pivotX, double pivotZ,
                            double inflate) {
        emit(mesh, tex, bx, by, bz, x0, y0, z0, x1, y1, z1, u0, v0, sx, sy, sz,
                texW, texH, yawDeg, pivotX, pivotZ, inflate, Direction.UP);
    }

    public static void emit(MeshBuilder mesh, TexKey tex,
                            double bx, double by, double bz,
                            double x0, double y0, double z0, double x1, double y1, double z1,
                            int u0, int v0, int sx, int sy, int sz,
                            int texW, int texH, double yawDeg, double pivotX, double pivotZ,
                            double inflate, Direction up) {
        // grow the drawn box by `inflate` on every side; the UV layout keeps the (sx,sy,sz) sizes
        double gx0 = x0 - inflate, gy0 = y0 - inflate, gz0 = z0 - inflate;
        double gx1 = x1 + inflate, gy1 = y1 + inflate, gz1 = z1 + inflate;
        // -Z
        face(mesh, tex, bx, by, bz, yawDeg, pivotX, pivotZ, up,
                new double[][]{{gx1, gy0, gz0}, {gx0, gy0, gz0}, {gx0, gy1, gz0}, {gx1, gy1, gz0}},
                uv(texW, texH, u0 + sz, v0 + sz + sy, u0 + sz + sx, v0 + sz + sy, u0 + sz + sx, v0 + sz,
                        u0 + sz, v0 + sz),
                new float[]{0f, 0f, -1f});
        // +Z
        face(mesh, tex, bx, by, bz, yawDeg, pivotX, pivotZ, up,
                new double[][]{{gx0, gy0, gz1}, {gx1, gy0, gz1}, {gx1, gy1, gz1}, {gx0, gy1, gz1}},
                uv(texW, texH, u0 + 2 * sz + sx, v0 + sz + sy, u0 + 2 * sz + 2 * sx, v0 + sz + sy,
                        u0 + 2 * sz + 2 * sx, v0 + sz, u0 + 2 * sz + sx, v0 + sz),
                new float[]{0f, 0f, 1f});
        // +X
        face(mesh, tex, bx, by, bz, yawDeg, pivotX, pivotZ, up,
                new double[][]{{gx1, gy0, gz1}, {gx1, gy0, gz0}, {gx1, gy1, gz0}, {gx1, gy1, gz1}},
                uv(texW, texH, u0, v0 + sz + sy, u0 + sz, v0 + sz + sy, u0 + sz, v0 + sz, u0, v0 + sz),
                new float[]{1f, 0f, 0f});
        // -X
        face(mesh, tex, bx, by, bz, yawDeg, pivotX, pivotZ, up,
                new double[][]{{gx0, gy0, gz0}, {gx0, gy0, gz1}, {gx0, gy1, gz1}, {gx0, gy1, gz0}},
                uv(texW, texH, u0 + sz + sx, v0 + sz + sy, u0 + 2 * sz + sx, v0 + sz + sy,
                        u0 + 2 * sz + sx, v0 + sz, u0 + sz + sx, v0 + sz),
                new float[]{-1f, 0f, 0f});
        // +Y
        face(mesh, tex, bx, by, bz, yawDeg, pivotX, pivotZ, up,
                new double[][]{{gx0, gy1, gz1}, {gx1, gy1, gz1}, {gx1, gy1, gz0}, {gx0, gy1, gz0}},
                uv(texW, texH, u0 + sz + sx, v0, u0 + sz, v0, u0 + sz, v0 + sz, u0 + sz + sx, v0 + sz),
                new float[]{0f, 1f, 0f});
        // -Y
        face(mesh, tex, bx, by, bz, yawDeg, pivotX, pivotZ, up,
                new double[][]{{gx1, gy0, gz1}, {gx0, gy0, gz1}, {gx0, gy0, gz0}, {gx1, gy0, gz0}},
                uv(texW, texH, u0 + sz + sx, v0, u0 + sz + 2 * sx, v0, u0 + sz + 2 * sx, v0 + sz,
                        u0 + sz + sx, v0 + sz),
                new float[]{0f, -1f, 0f});
    }

    // Emit a single quad from explicit pixel corners and pixel UVs, rotated about the pivot like
    // the cube faces.
    public static void rotatedQuad(MeshBuilder mesh, TexKey tex, double bx, double by, double bz,
                                   double[][] cornersPx,
                                   double[][] uvPx, int texW, int texH,
                                   double yawDeg,
                                   double pivotX, double pivotZ, float[] normal) {
        float[][] uv = new float[4][2];
        for (int k = 0; k < 4; k++) {
            uv[k][0] = (float) (uvPx[k][0] / texW);
            uv[k][1] = (float) (uvPx[k][1] / texH);
        }
        face(mesh, tex, bx, by, bz, yawDeg, pivotX, pivotZ, Direction.UP, cornersPx, uv, normal);
    }

    private static float[][] uv(int texW, int texH, double... uvPx) {
        float[][] out = new float[4][2];
        for (int i = 0; i < 4; i++) {
            out[i][0] = (float) (uvPx[i * 2] / texW);
            out[i][1] = (float) (uvPx[i * 2 + 1] / texH);
        }
        return out;
    }

    private static void face(MeshBuilder mesh, TexKey tex,
                             double bx, double by, double bz, double yawDeg, double pivotX, double pivotZ,
                             Direction up, double[][] cornersPx, float[][] uv, float[] normal) {
        double rad = Math.toRadians(yawDeg);
        double cos = Math.cos(rad), sin = Math.sin(rad);
        float[][] pos = new float[4][3];
        for (int k = 0; k < 4; k++) {
            double rx = cornersPx[k][0] - pivotX, rz = cornersPx[k][2] - pivotZ;
            double lx = rx * cos - rz * sin + pivotX;   // rotate about the part pivot
            double ly = cornersPx[k][1];
            double lz = rx * sin + rz * cos + pivotZ;

            // remap the local pixel axes so that `up` becomes the model's up axis
            double mx = lx, my = ly, mz = lz;   // UP: unchanged
            switch (up) {
                case SOUTH: my = 16.0 - lz; mz = ly; break;   // my=z, mz=y
                case NORTH: my = lz; mz = 16.0 - ly; break;   // my=z, mz=y
                case EAST:  mx = ly; my = 16.0 - lx; break;   // mx=y, my=x
                case WEST:  mx = 16.0 - ly; my = lx; break;   // mx=y, my=x
                case DOWN:  my = 16.0 - ly; mz = 16.0 - lz; break;
                default: break;
            }
            pos[k][0] = (float) (bx + mx / 16.0);
            pos[k][1] = (float) (by + my / 16.0);
            pos[k][2] = (float) (bz + mz / 16.0);
        }
        // rotate the normal by the yaw, then apply the same axis remap as the positions
        double nx = normal[0] * cos - normal[2] * sin;
        double ny = normal[1];
        double nz = normal[0] * sin + normal[2] * cos;
        double mnx = nx, mny = ny, mnz = nz;
        switch (up) {
            case SOUTH: mny = -nz; mnz = ny; break;
            case NORTH: mny = nz; mnz = -ny; break;
            case EAST:  mnx = ny; mny = -nx; break;
            case WEST:  mnx = -ny; mny = nx; break;
            case DOWN:  mny = -ny; mnz = -nz; break;
            default: break;
        }
        mesh.addQuad(tex, pos, uv, new float[]{(float) mnx, (float) mny, (float) mnz});
    }
}
