package com.dalvidex.pos2obj;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Mod-owned config file: {@code config/pos2obj.json}, written beside the usual config. It holds a
 * single knob - {@code maxSelectionBlocks}, the largest region {@code /pos export} will accept.
 *
 * <p>The file is reloaded the next time it is read after it changes on disk, so you can edit it live
 * and the new value applies to the next export - no restart needed. Use
 * {@code /pos config} to see the active value and {@code /pos config reload} to force a re-read.
 */
public final class Pos2ObjConfig {

    private static final Logger LOGGER = LoggerFactory.getLogger("pos2obj");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /** Default cap: 16 million blocks. */
    public static final long DEFAULT_MAX_SELECTION_BLOCKS = 16_000_000L;

    private static final String KEY_MAX = "maxSelectionBlocks";
    private static final String KEY_README = "_readme";
    private static final String README =
            "maxSelectionBlocks: how many blocks /pos export will accept in one selection "
            + "(width x height x depth). Raising it allows bigger exports but they take longer and use "
            + "more memory; a very large value can stall or crash the game. Default "
            + DEFAULT_MAX_SELECTION_BLOCKS + ".";

    private Pos2ObjConfig() {}

    private static long maxSelectionBlocks = DEFAULT_MAX_SELECTION_BLOCKS;
    private static long loadedStamp = Long.MIN_VALUE; // last-modified time we parsed; triggers reload
    private static String lastError;                  // reported by /pos config on a bad file

    /** Path of the config file: {@code config/pos2obj.json}. */
    public static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve("pos2obj.json");
    }

    /** The active max selection size in blocks (hot-reloaded from disk when the file changes). */
    public static long maxSelectionBlocks() {
        refreshIfChanged();
        return maxSelectionBlocks;
    }

    /** Last config error, or {@code null} if the file parsed cleanly. */
    public static String lastError() {
        refreshIfChanged();
        return lastError;
    }

    /** Forces the next read of the config to re-read the file. */
    public static void invalidate() {
        loadedStamp = Long.MIN_VALUE;
    }

    /** Re-parses the file if it is new or has changed on disk since the last read. */
    private static synchronized void refreshIfChanged() {
        Path path = file();
        long stamp;
        try {
            stamp = Files.exists(path) ? Files.getLastModifiedTime(path).toMillis() : 0L;
        } catch (IOException e) {
            stamp = 0L;
        }
        if (stamp == loadedStamp) return;
        loadedStamp = stamp;
        load(path);
    }

    private static void load(Path path) {
        lastError = null;
        if (!Files.exists(path)) {
            maxSelectionBlocks = DEFAULT_MAX_SELECTION_BLOCKS;
            write(path); // first load: drop a default file so it is there to edit
            return;
        }
        try {
            String json = Files.readString(path, StandardCharsets.UTF_8);
            JsonObject obj = JsonParser.parseString(json).getAsJsonObject();
            long value = obj.has(KEY_MAX) ? obj.get(KEY_MAX).getAsLong() : DEFAULT_MAX_SELECTION_BLOCKS;
            if (value < 1) {
                lastError = "maxSelectionBlocks must be at least 1; using the default";
                value = DEFAULT_MAX_SELECTION_BLOCKS;
            }
            maxSelectionBlocks = value;
        } catch (Exception e) { // bad JSON / wrong types / unreadable
            lastError = String.valueOf(e);
            maxSelectionBlocks = DEFAULT_MAX_SELECTION_BLOCKS;
            LOGGER.warn("[pos2obj] could not read {}, using defaults", path, e);
        }
    }

    private static void write(Path path) {
        try {
            Files.createDirectories(path.getParent());
            JsonObject obj = new JsonObject();
            obj.addProperty(KEY_README, README);
            obj.addProperty(KEY_MAX, maxSelectionBlocks);
            Files.writeString(path, GSON.toJson(obj) + "\n", StandardCharsets.UTF_8);
            loadedStamp = Files.getLastModifiedTime(path).toMillis();
        } catch (IOException e) {
            lastError = String.valueOf(e);
            LOGGER.warn("[pos2obj] could not write {}", path, e);
        }
    }
}
