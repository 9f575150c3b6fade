/*
 * Writes a finished mesh as a Wavefront OBJ and MTL pair plus the PNG textures they point to.
 * write loads every texture key through a TextureStore. It then either packs all images into one
 * atlas or writes one image per key, and records for each material a UV scale-and-offset
 * transform. writeObj applies that transform while deduplicating positions, texture coordinates
 * and normals, and writeMtl emits the matching material entries. The transform map must be
 * complete before writeObj runs, and the store stays open until both text files are written.
 */
package com.dalvidex.pos2obj.export;

import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;

public final class ObjWriter {
	private ObjWriter() {}

	/**
	 * Each uvXform value is {scaleU, scaleV, offsetU, offsetV}. For example, a 16x16 entry placed
	 * at (32,0) in a 64x64 atlas gives {0.25, 0.25, 0.5, 0}, so a local u of 1 lands at 0.75.
	 */
	public static void write(Minecraft mc, Path outDir, ExportOptions opts, MeshBuilder mesh, List<String> warnings) throws IOException {
		Files.createDirectories(outDir);
		try (TextureStore store = new TextureStore(mc, opts.texScale())) {
			// Every key is loaded up front so that packAtlas and images() see the full set.
			for (TexKey key : mesh.keys().values()) store.get(key, warnings);

			Map<String, float[]> uvXform = new LinkedHashMap<>();
			if (opts.mergeAtlas()) {
				TextureStore.Atlas atlas = store.packAtlas();
				for (var e : atlas.entries().entrySet()) {
					TextureStore.AtlasEntry at = e.getValue();
					uvXform.put(e.getKey(), new float[]{(float) at.w() / atlas.width(), (float) at.h() / atlas.height(),
						(float) at.x() / atlas.width(), (float) at.y() / atlas.height()});
				}
				atlas.image().writeToFile(outDir.resolve("atlas.png"));
			} else {
				Path texDir = outDir.resolve("textures");
				Files.createDirectories(texDir);
				for (var e : store.images().entrySet()) {
					e.getValue().writeToFile(texDir.resolve(e.getKey() + ".png"));
					// Separate textures keep their own 0..1 space, so they get the identity
					// transform.
					uvXform.put(e.getKey(), new float[]{1f, 1f, 0f, 0f});
				}
			}
			writeObj(outDir, opts, mesh, uvXform);
			writeMtl(outDir, opts, mesh);
		}
	}

	private static void writeObj(Path outDir, ExportOptions opts, MeshBuilder mesh, Map<String, float[]> uvXform) throws IOException {
		Map<String, Integer> vMap = new LinkedHashMap<>();
		Map<String, Integer> vtMap = new LinkedHashMap<>();
		Map<String, Integer> vnMap = new LinkedHashMap<>();
		StringBuilder faces = new StringBuilder();

		for (var group : mesh.quads().entrySet()) {
			String matId = group.getKey();
			// Materials missing from the map fall back to the identity transform.
			float[] xf = uvXform.getOrDefault(matId, new float[]{1f, 1f, 0f, 0f});
			faces.append("g ").append(matId).append('\n');
			// With an atlas, every group shares the single "atlas" material that writeMtl emits.
			faces.append("usemtl ").append(opts.mergeAtlas() ? "atlas" : matId).append('\n');
			for (MeshBuilder.Quad q : group.getValue()) {
				int[] vi = new int[4], ti = new int[4];
				String nKey = String.format(Locale.ROOT, "%.4f %.4f %.4f", q.normal()[0], q.normal()[1], q.normal()[2]);
				// OBJ indices are 1-based: computeIfAbsent assigns size()+1 on first insertion, so
				// the first unique normal gets 1. LinkedHashMap keeps insertion order, so the vn
				// lines later come out in index order. Rounding to 4 decimals merges nearly equal
				// normals.
				int ni = vnMap.computeIfAbsent(nKey, k -> vnMap.size() + 1);
				for (int i = 0; i < 4; i++) {
					String vKey = String.format(Locale.ROOT, "%.5f %.5f %.5f", q.pos()[i][0], q.pos()[i][1], q.pos()[i][2]);
					// Positions are keyed at 5 decimals, so corners shared by adjacent quads
					// collapse to one v index.
					vi[i] = vMap.computeIfAbsent(vKey, k -> vMap.size() + 1);
					float u = xf[2] + q.uv()[i][0] * xf[0];
					float v = xf[3] + q.uv()[i][1] * xf[1];
					// V is written as 1 - v, flipping the vertical axis into OBJ's bottom-origin
					// texture space.
					String tKey = String.format(Locale.ROOT, "%.6f %.6f", u, 1f - v);
					ti[i] = vtMap.computeIfAbsent(tKey, k -> vtMap.size() + 1);
				}
				faces.append('f');
				// Each corner is written as v/vt/vn, and all four corners reuse the quad's single
				// normal index.
				for (int i = 0; i < 4; i++) faces.append(' ').append(vi[i]).append('/').append(ti[i]).append('/').append(ni);
				faces.append('\n');
			}
		}

		Path objPath = outDir.resolve(opts.name() + ".obj");
		// Faces were buffered because the v, vt and vn lists are only complete once every quad has
		// been indexed, and they are written ahead of the faces.
		try (Writer w = Files.newBufferedWriter(objPath, StandardCharsets.UTF_8)) {
			w.write("# Exported by pos2obj (Fabric client mod)\n");
			w.write("# 1 unit = 1 block\n");
			w.write("mtllib " + opts.name() + ".mtl\n");
			w.write("o " + opts.name() + "\n");
			for (String key : vMap.keySet()) w.write("v " + key + "\n");
			for (String key : vtMap.keySet()) w.write("vt " + key + "\n");
			for (String key : vnMap.keySet()) w.write("vn " + key + "\n");
			w.write(faces.toString());
		}
	}

	private static void writeMtl(Path outDir, ExportOptions opts, MeshBuilder mesh) throws IOException {
		Path mtlPath = outDir.resolve(opts.name() + ".mtl");
		try (Writer w = Files.newBufferedWriter(mtlPath, StandardCharsets.UTF_8)) {
			if (opts.mergeAtlas()) {
				w.write(material("atlas", "atlas.png"));
			} else {
				// One material per mesh key, with texture paths matching the files write produced
				// under textures/.
				for (String id : mesh.keys().keySet()) {
					w.write(material(id, "textures/" + id + ".png"));
				}
			}
		}
	}

	/**
	 * map_d points at the same image as map_Kd, so the texture also serves as the opacity map.
	 */
	private static String material(String name, String texPath) {
		return "newmtl " + name + "\nKd 1.000 1.000 1.000\nKs 0.000 0.000 0.000\nd 1.0\nillum 2\nmap_Kd " + texPath + "\nmap_d " + texPath + "\n\n";
	}
}
