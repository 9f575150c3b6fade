/*
 * Loads a quad-only OBJ model from the class path and replays its faces into a mesh at a block
 * position. Parsing keeps the v, vt and vn lists in file order and turns each f line into a Face
 * that holds its current group, its material, four positions, V-flipped UVs and one normal. Parsed
 * templates are kept by name behind a synchronized lookup. Emitting skips faces outside the
 * requested group. It turns positions and normal about the block centre in the XZ plane, scales
 * pixels to blocks, adds the anchor, and asks the caller's function for each face's texture.
 */
package com.dalvidex.pos2obj.export;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

/**
 * A quad-only Wavefront OBJ model shipped under {@code /assets/pos2obj/templates/}, in block
 * pixels (0..16), emitted turned about the block centre like {@link BoxUv}'s boxes.
 */
public final class ObjTemplate {

    /**
     * Keyed by resource name and never emptied. A read that throws is not stored, so the next call
     * for that name tries again.
     */
    private static final Map<String, ObjTemplate> CACHE = new HashMap<>();

    /**
     * pos holds the arrays taken from the v list itself. uv holds new two-element arrays. normal
     * is the vn entry of the face's last vertex.
     */
    private record Face(String group, String material, float[][] pos, float[][] uv, float[] normal) {}

    private final List<Face> faces;

    private ObjTemplate(List<Face> faces) {
        this.faces = faces;
    }

    /** The named template, read from the class path once and kept. */
    public static synchronized ObjTemplate get(String name) throws IOException {
        ObjTemplate template = CACHE.get(name);
        if (template == null) {
            template = read(name);
            CACHE.put(name, template);
        }
        return template;
    }

    private static ObjTemplate read(String name) throws IOException {
        // The path is absolute from the class path root. A missing resource gives null, which
        // becomes an IOException.
        InputStream in = ObjTemplate.class.getResourceAsStream("/assets/pos2obj/templates/" + name);
        if (in == null) throw new IOException("template not found: " + name);
        // OBJ indices are 1-based, which is why each lookup subtracts one.
        List<float[]> v = new ArrayList<>(), vt = new ArrayList<>(), vn = new ArrayList<>();
        List<Face> faces = new ArrayList<>();
        // Faces before any g or o line get a null group, and emit only returns them when it is
        // asked for all groups. Faces before any usemtl get the empty material.
        String group = null, material = "";
        try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            for (String line; (line = r.readLine()) != null; ) {
                // A blank line splits to a single empty token and falls to the default branch, as
                // comments and unknown keywords do.
                String[] t = line.trim().split("\\s+");
                switch (t[0]) {
                    case "v" -> v.add(floats(t));
                    case "vt" -> vt.add(floats(t));
                    case "vn" -> vn.add(floats(t));
                    // A g or o line without a name sets the group back to null.
                    case "g", "o" -> group = t.length > 1 ? t[1] : null;
                    case "usemtl" -> material = t[1];
                    case "f" -> {
                        // Each f line is read as exactly four v/vt/vn triples. Tokens after the
                        // fourth are ignored, and fewer than four throws
                        // ArrayIndexOutOfBoundsException.
                        float[][] pos = new float[4][], uv = new float[4][];
                        float[] normal = null;
                        for (int k = 0; k < 4; k++) {
                            String[] i = t[k + 1].split("/");
                            pos[k] = v.get(Integer.parseInt(i[0]) - 1);
                            float[] tc = vt.get(Integer.parseInt(i[1]) - 1);
                            // OBJ puts V = 0 at the bottom of the image, while the mesh expects it
                            // at the top. For example, vt 0.25 0.75 is stored as (0.25, 0.25).
                            uv[k] = new float[]{tc[0], 1 - tc[1]};
                            // This is overwritten on every vertex, so the last vertex's normal
                            // stands for the whole quad.
                            normal = vn.get(Integer.parseInt(i[2]) - 1);
                        }
                        faces.add(new Face(group, material, pos, uv, normal));
                    }
                    default -> { }
                }
            }
        }
        return new ObjTemplate(faces);
    }

    /**
     * Parses every token after the keyword. For example, "vt 0.5 0.25" gives {0.5, 0.25}.
     */
    private static float[] floats(String[] t) {
        float[] f = new float[t.length - 1];
        for (int i = 0; i < f.length; i++) f[i] = Float.parseFloat(t[i + 1]);
        return f;
    }

    /**
     * Emit the faces of {@code group} ({@code null} = all), each on the texture that
     * {@code texture} gives for its material and its template normal, turned by {@code yaw}
     * degrees about the block centre and placed at the block anchor (bx, by, bz).
     */
    public void emit(MeshBuilder mesh, String group, BiFunction<String, float[], TexKey> texture,
                     double bx, double by, double bz, double yaw) {
        double rad = Math.toRadians(yaw);
        double cos = Math.cos(rad), sin = Math.sin(rad);
        for (Face f : faces) {
            if (group != null && !group.equals(f.group())) continue;
            float[][] pos = new float[4][3];
            for (int k = 0; k < 4; k++) {
                // Offsets from the block centre at 8 pixels, so the turn keeps the block's
                // footprint in place.
                double rx = f.pos()[k][0] - 8, rz = f.pos()[k][2] - 8;
                // Example with yaw 90 (cos 0, sin 1) and the pixel corner (16, 0): rx = 8 and rz =
                // -8, so x = (0 + 8 + 8) / 16 = 1 and z = (8 + 0 + 8) / 16 = 1.
                pos[k][0] = (float) (bx + (rx * cos - rz * sin + 8) / 16.0);
                // Height is not turned, only scaled from pixels to blocks.
                pos[k][1] = (float) (by + f.pos()[k][1] / 16.0);
                pos[k][2] = (float) (bz + (rx * sin + rz * cos + 8) / 16.0);
            }
            float[] n = f.normal();
            // Turned like the positions. With yaw 90, the normal (0, 0, -1) becomes (1, 0, 0).
            float[] normal = {(float) (n[0] * cos - n[2] * sin), n[1], (float) (n[0] * sin + n[2] * cos)};
            // The texture function gets the template's unturned normal, so a face's texture does
            // not depend on yaw.
            mesh.addQuad(texture.apply(f.material(), n), pos, f.uv(), normal);
        }
    }
}
