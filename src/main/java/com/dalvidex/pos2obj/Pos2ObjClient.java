package com.dalvidex.pos2obj;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.dalvidex.pos2obj.export.BakeCollector;
import com.dalvidex.pos2obj.export.ExportOptions;
import com.dalvidex.pos2obj.export.MeshBuilder;
import com.dalvidex.pos2obj.export.RegionExporter;
import com.dalvidex.pos2obj.world.ChunkCache;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.level.ChunkPos;

/**
 * Client-side command tree for pos2obj.
 *
 * <p><b>Chat-command position gathering.</b> The two corners of the region are set from chat:
 * <pre>
 *   /pos start              mark the first corner at the player's block position
 *   /pos end                mark the opposite corner
 *   /pos start &lt;x&gt; &lt;y&gt; &lt;z&gt;    ... or at an explicit coordinate
 *   /pos export [name]      export the marked box as OBJ
 * </pre>
 *
 * <p>{@code /pos export} accepts optional build switches (space-separated, order-free):
 * <ul>
 *   <li>{@code atlas} (default), {@code separate}, {@code weld}, {@code cull}, and scale tokens
 *       {@code 1}, {@code 2}, {@code 4}, ...;</li>
 *   <li><b>{@code bake}</b> - bake the exported faces onto texture sheets (see {@link BakeCollector}).</li>
 *   <li><b>{@code uv&lt;N&gt;}</b>: uv16 (default), uv32, uv128 &hellip; = pixels per block face;
 *       implies {@code bake}.</li>
 *   <li><b>{@code max&lt;N&gt;}</b>: max4096 (default) &hellip; = longest edge, in pixels, that any
 *       single baked texture may reach; implies {@code bake}.</li>
 * </ul>
 * These follow the export name:
 * {@code /pos export myname bake}, {@code /pos export myname bake uv32 max8192}.
 *
 * <p><b>Tab options.</b> Typing the options of {@code /pos export <name> } offers the build switches as
 * completions, with a description shown alongside each one. The name argument is a free word and gets no
 * suggestions; tokens already on the line are filtered out.
 */
public class Pos2ObjClient implements ClientModInitializer {

    // defaults for the bake options when the token omits its value (kept in code like the rest of
    // the build switches; only the *block* limit is configurable - see Pos2ObjConfig).
    private static final int DEFAULT_BAKE_UV = 16;    // pixels per block face
    private static final int DEFAULT_BAKE_MAX = 4096; // longest edge of a baked texture, in pixels

    /** One tab-completable build switch and the hint shown (as sub-text) in the completion window. */
    private record Option(String token, String descKey, Object descArg) {
        Component description() {
            return descArg == null ? Component.translatable(descKey)
                    : Component.translatable(descKey, descArg);
        }
    }

    /**
     * The build switches offered by {@code /pos export} tab completion. {@code uv<N>} and
     * {@code max<N>} with explicit values are offered alongside the defaults; the numeric
     * scale values ({@code 2}/{@code 4}/{@code 8}) are offered too, and every token still
     * parses freely if typed by hand, so anything not listed here (e.g. {@code uv5}) stays usable.
     */
    private static final List<Option> OPTIONS = List.of(
            new Option("atlas", "pos2obj.opt.desc.atlas", null),
            new Option("separate", "pos2obj.opt.desc.separate", null),
            new Option("bake", "pos2obj.opt.desc.bake", null),
            new Option("weld", "pos2obj.opt.desc.weld", null),
            new Option("cull", "pos2obj.opt.desc.cull", null),
            new Option("uv8", "pos2obj.opt.desc.uv", 8),
            new Option("uv16", "pos2obj.opt.desc.uv_default", DEFAULT_BAKE_UV),
            new Option("uv32", "pos2obj.opt.desc.uv", 32),
            new Option("uv64", "pos2obj.opt.desc.uv", 64),
            new Option("uv128", "pos2obj.opt.desc.uv", 128),
            new Option("max1024", "pos2obj.opt.desc.max", 1024),
            new Option("max2048", "pos2obj.opt.desc.max", 2048),
            new Option("max4096", "pos2obj.opt.desc.max_default", DEFAULT_BAKE_MAX),
            new Option("max8192", "pos2obj.opt.desc.max", 8192),
            new Option("2", "pos2obj.opt.desc.scale", 2),
            new Option("4", "pos2obj.opt.desc.scale", 4),
            new Option("8", "pos2obj.opt.desc.scale", 8));

    /**
     * Tab-completes the option words of {@code /pos export <name> <options...>}: offers the
     * not-yet-used option words that match the token being typed. Each suggestion carries
     * {@link Option#description()} sub-text, shown beside it in the completion window.
     */
    private static CompletableFuture<Suggestions> suggestOptions(
            CommandContext<FabricClientCommandSource> ctx, SuggestionsBuilder builder) {
        String remaining = builder.getRemaining();
        int lastSpace = remaining.lastIndexOf(' ');
        // offset so the completed word replaces just the token being typed, not the earlier options.
        SuggestionsBuilder target = lastSpace < 0 ? builder : builder.createOffset(builder.getStart() + lastSpace + 1);
        String typed = target.getRemaining().toLowerCase(Locale.ROOT);
        String before = lastSpace < 0 ? "" : remaining.substring(0, lastSpace).toLowerCase(Locale.ROOT);
        for (Option opt : OPTIONS) {
            if (!opt.token().startsWith(typed)) {
                continue;
            }
            if (!before.isEmpty() && (" " + before + " ").contains(" " + opt.token() + " ")) {
                continue; // already typed - don't offer it again
            }
            target.suggest(opt.token(), opt.description());
        }
        return target.buildFuture();
    }

    @Override
    public void onInitializeClient() {
        ChunkCache.init();

        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) ->
                dispatcher.register(ClientCommands.literal("pos")
                        // /pos scan
                        .then(ClientCommands.literal("scan")
                                .executes(ctx -> scan(ctx.getSource())))
                        .then(ClientCommands.literal("config")
                                .executes(ctx -> configShow(ctx.getSource()))
                                .then(ClientCommands.literal("reload")
                                        .executes(ctx -> {
                                            Pos2ObjConfig.invalidate();
                                            ctx.getSource().sendFeedback(Component.translatable("pos2obj.msg.config_reloaded"));
                                            return configShow(ctx.getSource());
                                        })))
                        .then(ClientCommands.literal("cache")
                                // no subcommand: print the cache status
                                .executes(ctx -> cacheStatus(ctx.getSource()))
                                .then(ClientCommands.literal("status")
                                        .executes(ctx -> cacheStatus(ctx.getSource())))
                                .then(ClientCommands.literal("on")
                                        .executes(ctx -> cacheSetEnabled(ctx.getSource(), true)))
                                .then(ClientCommands.literal("off")
                                        .executes(ctx -> cacheSetEnabled(ctx.getSource(), false)))
                                .then(ClientCommands.literal("clear")
                                        .executes(ctx -> cacheClear(ctx.getSource()))))
                        .then(ClientCommands.literal("start")
                                .executes(ctx -> setPos(ctx.getSource(), true, null))
                                .then(ClientCommands.argument("x", IntegerArgumentType.integer())
                                        .then(ClientCommands.argument("y", IntegerArgumentType.integer())
                                                .then(ClientCommands.argument("z", IntegerArgumentType.integer())
                                                        .executes(ctx -> setPos(ctx.getSource(), true, posFromArgs(ctx)))))))
                        .then(ClientCommands.literal("end")
                                .executes(ctx -> setPos(ctx.getSource(), false, null))
                                .then(ClientCommands.argument("x", IntegerArgumentType.integer())
                                        .then(ClientCommands.argument("y", IntegerArgumentType.integer())
                                                .then(ClientCommands.argument("z", IntegerArgumentType.integer())
                                                        .executes(ctx -> setPos(ctx.getSource(), false, posFromArgs(ctx)))))))
                        .then(ClientCommands.literal("clear")
                                .executes(ctx -> {
                                    Selection.clear();
                                    ctx.getSource().sendFeedback(Component.translatable("pos2obj.msg.cleared"));
                                    return 1;
                                }))
                        .then(ClientCommands.literal("status")
                                .executes(ctx -> {
                                    ctx.getSource().sendFeedback(statusLine());
                                    return 1;
                                }))
                        // /pos export [name] [options...] - options follow the name (see the class javadoc).
                        .then(ClientCommands.literal("export")
                                .executes(ctx -> export(ctx.getSource(), null, ""))
                                .then(ClientCommands.argument("name", StringArgumentType.word())
                                        .executes(ctx -> export(ctx.getSource(), StringArgumentType.getString(ctx, "name"), ""))
                                        .then(ClientCommands.argument("options", StringArgumentType.greedyString())
                                                .suggests(Pos2ObjClient::suggestOptions)
                                                .executes(ctx -> export(ctx.getSource(),
                                                        StringArgumentType.getString(ctx, "name"),
                                                        StringArgumentType.getString(ctx, "options"))))))
        ));
    }

    // =========================================================================================
    // /pos start / end  +  explicit coordinates
    // =========================================================================================

    /** Reads the {@code x y z} arguments of an explicit coordinate form. */
    private static BlockPos posFromArgs(CommandContext<FabricClientCommandSource> ctx) {
        return new BlockPos(
                IntegerArgumentType.getInteger(ctx, "x"),
                IntegerArgumentType.getInteger(ctx, "y"),
                IntegerArgumentType.getInteger(ctx, "z"));
    }

    private static int setPos(FabricClientCommandSource source, boolean start, BlockPos explicit) {
        // explicit coordinates win; otherwise mark the block the player is currently in
        BlockPos pos = explicit != null ? explicit : source.getPlayer().blockPosition();
        if (start) Selection.start = pos; else Selection.end = pos;

        Component label = Component.translatable(start ? "pos2obj.label.start" : "pos2obj.label.end");
        source.sendFeedback(Selection.isComplete()
                ? Component.translatable("pos2obj.msg.pos_set_volume", label, pos.toShortString(), Selection.volume())
                : Component.translatable("pos2obj.msg.pos_set", label, pos.toShortString()));
        if (Selection.isComplete()) {
            source.sendFeedback(Component.translatable("pos2obj.msg.hint"));
        }
        return 1;
    }

    private static Component statusLine() {
        Object a = Selection.start == null ? Component.translatable("pos2obj.label.unset") : Selection.start.toShortString();
        Object b = Selection.end == null ? Component.translatable("pos2obj.label.unset") : Selection.end.toShortString();
        return Selection.isComplete()
                ? Component.translatable("pos2obj.msg.status_volume", a, b, Selection.volume())
                : Component.translatable("pos2obj.msg.status", a, b);
    }

    // =========================================================================================
    // /pos export [name] [options...]
    // =========================================================================================

    private static int export(FabricClientCommandSource source, String name, String optionsStr) {
        if (!Selection.isComplete()) {
            source.sendError(Component.translatable("pos2obj.error.no_selection"));
            return 0;
        }
        long volume = Selection.volume();
        long limit = RegionExporter.maxVolume();
        if (volume > limit) {
            source.sendError(Component.translatable("pos2obj.error.too_large", volume, limit));
            return 0;
        }

        if (name == null || name.isBlank()) {
            name = "export_" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss"));
        }
        name = name.replaceAll("[^A-Za-z0-9_\\-]", "_");

        // build-switch tokens (order-free); unknown tokens are reported but ignored.
        boolean atlas = true, weld = false, cull = false, bake = false;
        int texScale = 1, bakeUv = DEFAULT_BAKE_UV, bakeMax = DEFAULT_BAKE_MAX;
        for (String tok : optionsStr.trim().toLowerCase(Locale.ROOT).split("\\s+")) {
            if (tok.isEmpty()) continue;
            switch (tok) {
                case "atlas" -> atlas = true;
                case "separate" -> atlas = false;
                case "weld" -> weld = true;
                case "cull" -> cull = true;
                case "bake" -> bake = true;
                default -> {
                    try {
                        if (tok.startsWith("uv")) {
                            bakeUv = Math.max(1, Math.min(256, Integer.parseInt(tok.substring(2))));
                            bake = true;
                        } else if (tok.startsWith("max")) {
                            bakeMax = Math.max(256, Math.min(16384, Integer.parseInt(tok.substring(3))));
                            bake = true;
                        } else {
                            texScale = Math.max(1, Math.min(16, Integer.parseInt(tok)));
                        }
                    } catch (NumberFormatException e) {
                        source.sendFeedback(Component.translatable("pos2obj.error.unknown_option", tok).withStyle(ChatFormatting.YELLOW));
                    }
                }
            }
        }

        source.sendFeedback(Component.translatable("pos2obj.msg.export_start", volume,
                describeOptions(atlas, texScale, bake, bakeUv, bakeMax, weld, cull)));
        long t0 = System.currentTimeMillis();
        try {
            RegionExporter.Result result = RegionExporter.export(source.getClient(), source.getLevel(), Selection.start, Selection.end,
                    new ExportOptions(name, atlas, texScale, weld, cull, bake, bakeUv, bakeMax));
            long ms = System.currentTimeMillis() - t0;
            source.sendFeedback(Component.translatable("pos2obj.msg.done",
                    String.format(Locale.ROOT, "%.1f", ms / 1000.0),
                    result.blocksExported(), result.entitiesExported(),
                    result.facesEmitted(), result.outDir().toString()));
            if (result.fetchedChunks() > 0) {
                source.sendFeedback(Component.translatable("pos2obj.msg.chunks_loaded", result.fetchedChunks())
                        .withStyle(ChatFormatting.AQUA));
            }
            if (result.cachedChunks() > 0) {
                source.sendFeedback(Component.translatable("pos2obj.msg.chunks_cached", result.cachedChunks())
                        .withStyle(ChatFormatting.AQUA));
            }
            BakeCollector.Stats bs = result.bakeStats();
            if (bs != null) {
                double reduction = bs.facesConsumed() > 0
                        ? 100.0 * (1.0 - bs.quadsEmitted() / (double) bs.facesConsumed()) : 0.0;
                source.sendFeedback(Component.translatable("pos2obj.msg.bake_summary", bs.facesConsumed(),
                        bs.quadsEmitted(), String.format(Locale.ROOT, "%.1f", reduction),
                        bs.sheets(), String.format(Locale.ROOT, "%.1f", bs.bakedPixels() / 1_000_000.0))
                        .withStyle(ChatFormatting.AQUA));
            }
            MeshBuilder.OptStats os = result.optStats();
            if (os != null) {
                source.sendFeedback(Component.translatable("pos2obj.msg.weld_summary",
                        result.facesBeforeOptimize(), result.facesEmitted(),
                        os.degenerateRemoved(), os.duplicateRemoved(), os.weldGrid())
                        .withStyle(ChatFormatting.AQUA));
            }
            if (!result.skippedTypes().isEmpty()) {
                source.sendFeedback(Component.translatable("pos2obj.msg.skipped",
                        String.join(", ", result.skippedTypes())).withStyle(ChatFormatting.YELLOW));
            }
            for (String w : result.warnings()) {
                source.sendFeedback(Component.translatable("pos2obj.msg.warning", w).withStyle(ChatFormatting.YELLOW));
            }
        } catch (Exception e) {
            source.sendError(Component.translatable("pos2obj.error.failed", String.valueOf(e)));
        }
        return 1;
    }

    // =========================================================================================
    // /pos scan — report which 16x16 chunks in the selection are missing (fetch coverage)
    // =========================================================================================

    /** Scans every chunk column the selection overlaps and reports which are loaded client-side,
     *  satisfied from the disk cache, or still missing. */
    private static int scan(FabricClientCommandSource source) {
        if (!Selection.isComplete()) {
            source.sendError(Component.translatable("pos2obj.error.no_selection"));
            return 0;
        }
        Minecraft mc = source.getClient();
        ClientLevel world = source.getLevel();
        BlockPos a = Selection.start, b = Selection.end;
        int loaded = 0;
        int cached = 0;
        List<String> missing = new java.util.ArrayList<>();
        int cxMin = Math.min(a.getX(), b.getX()) >> 4, cxMax = Math.max(a.getX(), b.getX()) >> 4;
        int czMin = Math.min(a.getZ(), b.getZ()) >> 4, czMax = Math.max(a.getZ(), b.getZ()) >> 4;
        for (int cx = cxMin; cx <= cxMax; cx++) {
            for (int cz = czMin; cz <= czMax; cz++) {
                if (world.getChunkSource().hasChunk(cx, cz)) loaded++;
                else if (ChunkCache.has(mc, world, new ChunkPos(cx, cz))) cached++;
                else missing.add("(" + (cx * 16 + 8) + ", " + (cz * 16 + 8) + ")"); // chunk centre, block coords
            }
        }
        int total = loaded + cached + missing.size();
        source.sendFeedback(Component.translatable("pos2obj.msg.scan",
                total, loaded, cached, missing.size()));
        if (!missing.isEmpty()) {
            String key = mc.getSingleplayerServer() != null
                    ? "pos2obj.msg.scan_missing_sp" : "pos2obj.msg.scan_missing_mp";
            // keep the line readable; name a handful, then an ellipsis
            int shown = Math.min(missing.size(), 12);
            String list = String.join(" ", missing.subList(0, shown))
                    + (missing.size() > shown ? " \u2026" : "");
            source.sendFeedback(Component.translatable(key, list).withStyle(ChatFormatting.YELLOW));
        }
        return 1;
    }

    // =========================================================================================
    // /pos config  — show the current block limit and the config file path
    // =========================================================================================

    private static int configShow(FabricClientCommandSource source) {
        source.sendFeedback(Component.translatable("pos2obj.msg.config_max",
                RegionExporter.maxVolume(), Pos2ObjConfig.file().toString()));
        String err = Pos2ObjConfig.lastError();
        if (err != null) {
            source.sendFeedback(Component.translatable("pos2obj.msg.config_error", err).withStyle(ChatFormatting.YELLOW));
        }
        return 1;
    }

    // =========================================================================================
    // /pos cache  — inspect / control the on-disk chunk cache
    // =========================================================================================

    /** Prints whether the cache is on for this server plus how much it currently holds. */
    private static int cacheStatus(FabricClientCommandSource source) {
        Minecraft mc = source.getClient();
        long[] st = ChunkCache.stats(mc);
        source.sendFeedback(Component.translatable("pos2obj.msg.cache_status",
                Component.translatable(ChunkCache.isEnabled(mc) ? "pos2obj.label.on" : "pos2obj.label.off"),
                ChunkCache.serverKey(mc),
                st[0],
                String.format(Locale.ROOT, "%.1f", st[1] / (1024.0 * 1024.0))));
        return 1;
    }

    private static int cacheSetEnabled(FabricClientCommandSource source, boolean enabled) {
        try {
            ChunkCache.setEnabled(source.getClient(), enabled);
            source.sendFeedback(Component.translatable(enabled ? "pos2obj.msg.cache_on" : "pos2obj.msg.cache_off"));
        } catch (Exception e) {
            source.sendError(Component.translatable("pos2obj.error.failed", String.valueOf(e)));
        }
        return 1;
    }

    private static int cacheClear(FabricClientCommandSource source) {
        long removed = ChunkCache.clear(source.getClient());
        source.sendFeedback(Component.translatable("pos2obj.msg.cache_cleared", removed));
        return 1;
    }

    // =========================================================================================
    // Helpers
    // =========================================================================================

    /** Human-readable summary of the active build options for the "exporting…" line. */
    private static Component describeOptions(boolean atlas, int texScale, boolean bake, int bakeUv,
            int bakeMax, boolean weld, boolean cull) {
        List<Component> parts = new java.util.ArrayList<>();
        parts.add(Component.translatable(atlas ? "pos2obj.opt.atlas" : "pos2obj.opt.separate"));
        if (texScale > 1) parts.add(Component.translatable("pos2obj.opt.scale", texScale));
        if (bake) parts.add(Component.translatable("pos2obj.opt.bake", bakeUv, bakeMax));
        if (weld) parts.add(Component.translatable("pos2obj.opt.weld"));
        if (cull) parts.add(Component.translatable("pos2obj.opt.cull"));
        MutableComponent joined = Component.empty();
        for (int i = 0; i < parts.size(); i++) {
            if (i > 0) joined.append(", ");
            joined.append(parts.get(i));
        }
        return joined;
    }
}
