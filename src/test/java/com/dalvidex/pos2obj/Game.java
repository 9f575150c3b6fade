package com.dalvidex.pos2obj;

import com.mojang.blaze3d.platform.NativeImage;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.minecraft.client.main.Main;

/** The stand-in host, started in-process as the launcher does, in a game directory of its own. */
public final class Game {
    public final Main host;
    /** What the host printed as it started. */
    public final String started;

    public Game(Path dir, String... args) throws Exception {
        Selection.clear(); // a fresh game has no selection
        List<String> all = new ArrayList<>(List.of("--gameDir", dir.toString()));
        all.addAll(List.of(args));
        host = Main.start(all.toArray(String[]::new));
        started = type("");
    }

    public Path dir() { return host.gameDir; }

    /** Types the lines; returns the chat lines they printed, each ended by a newline. */
    public String type(String... lines) {
        StringBuilder sb = new StringBuilder();
        for (String line : lines) host.type(line).forEach(l -> sb.append(l).append('\n'));
        return sb.toString();
    }

    /** Writes a grey w x h PNG into the game's resource pack, at assets/minecraft/<path>. */
    public void texture(String path, int w, int h) throws Exception {
        Path file = dir().resolve("resourcepacks/test/assets/minecraft/" + path);
        Files.createDirectories(file.getParent());
        NativeImage img = new NativeImage(w, h, false);
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setPixel(x, y, 0xFF808080);
        img.writeToFile(file);
    }

    /** The faces of an exported OBJ by group, each its corners' positions. */
    public static Map<String, List<float[][]>> faces(Path obj) throws Exception {
        List<float[]> v = new ArrayList<>();
        Map<String, List<float[][]>> groups = new LinkedHashMap<>();
        String group = "";
        for (String line : Files.readAllLines(obj)) {
            String[] t = line.split(" ");
            if (t[0].equals("v")) v.add(new float[]{Float.parseFloat(t[1]), Float.parseFloat(t[2]), Float.parseFloat(t[3])});
            if (t[0].equals("g")) group = t[1];
            if (t[0].equals("f")) {
                float[][] face = new float[t.length - 1][];
                for (int i = 1; i < t.length; i++) face[i - 1] = v.get(Integer.parseInt(t[i].split("/")[0]) - 1);
                groups.computeIfAbsent(group, k -> new ArrayList<>()).add(face);
            }
        }
        return groups;
    }

    /** min x, y, z then max x, y, z of the faces' corners. */
    public static float[] bounds(List<float[][]> faces) {
        float[] b = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
        for (float[][] f : faces) for (float[] p : f) for (int i = 0; i < 3; i++) {
            b[i] = Math.min(b[i], p[i]);
            b[i + 3] = Math.max(b[i + 3], p[i]);
        }
        return b;
    }

    /** Waits until the background chunk writer has stopped adding files under the folder. */
    public static void settle(Path dir) throws Exception {
        for (long last = -1, now; ; last = now) {
            Thread.sleep(100);
            try (var files = Files.walk(dir)) {
                now = files.count();
            }
            if (now == last) return;
        }
    }

    /** Waits up to five seconds for the background chunk writer to bring the condition about. */
    public static boolean eventually(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) Thread.sleep(50);
        return condition.getAsBoolean();
    }
}
