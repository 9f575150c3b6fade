// Stand-in for the game's client Main: starts the host, does Fabric Loader's part (reads every fabric.mod.json on the
// class path, runs its client entrypoints, registers client commands), joins the world and reads chat lines from
// standard input. Tests start it in-process with start(...) and type lines with type(...).
package net.minecraft.client.main;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.suggestion.Suggestions;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientChunkEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;

public final class Main {
    public final Path gameDir;
    private final Minecraft mc;
    private final CommandDispatcher<FabricClientCommandSource> dispatcher = new CommandDispatcher<>();
    private final FabricClientCommandSource source;
    private final Commands commands;
    private final List<String> chat = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        Main host = start(args);
        host.take().forEach(System.out::println);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            host.type(line).forEach(System.out::println);
        }
    }

    /** Arguments as the game's: --gameDir DIR, --quickPlaySingleplayer NAME or --quickPlayMultiplayer ADDRESS. */
    public static Main start(String... args) throws Exception {
        Map<String, String> opts = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) opts.put(args[i], args[i + 1]);
        return new Main(Path.of(opts.getOrDefault("--gameDir", "run")).toAbsolutePath(),
                opts.getOrDefault("--quickPlaySingleplayer", "New World"), opts.get("--quickPlayMultiplayer"));
    }

    private Main(Path gameDir, String levelName, String address) throws Exception {
        this.gameDir = gameDir;
        Files.createDirectories(gameDir);
        ClientCommandRegistrationCallback.EVENT.clear();
        ClientChunkEvents.CHUNK_LOAD.clear();
        ClientChunkEvents.CHUNK_UNLOAD.clear();
        new FabricLoader(gameDir);
        ServerLevel world = new ServerLevel();
        MinecraftServer server = new MinecraftServer(levelName, world);
        mc = new Minecraft(gameDir.toFile(), address == null ? server : null, address == null ? null : new ServerData(address, address));
        source = new FabricClientCommandSource(mc, message -> chat.add(message.getString()));
        commands = new Commands(mc, world);

        List<String> namespaces = new ArrayList<>(List.of("minecraft"));
        for (URL url : Collections.list(Main.class.getClassLoader().getResources("fabric.mod.json"))) {
            JsonObject mod;
            try (Reader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                mod = JsonParser.parseReader(in).getAsJsonObject();
            }
            namespaces.add(mod.get("id").getAsString());
            chat.add("[Fabric Loader] Loading mod " + mod.get("id").getAsString() + " " + mod.get("version").getAsString());
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            if (entrypoints == null || !entrypoints.has("client")) continue;
            // Each entry must be a plain class name with a no-argument constructor, whereas Fabric
            // Loader also accepts field and method references and objects naming a language
            // adapter.
            for (JsonElement e : entrypoints.getAsJsonArray("client")) {
                ((ClientModInitializer) Class.forName(e.getAsString()).getDeclaredConstructor().newInstance()).onInitializeClient();
            }
        }
        Language.load(namespaces);
        // This fires once, before the world is joined; Fabric API registers client commands when
        // the client receives the server's command tree.
        ClientCommandRegistrationCallback.EVENT.invoker().register(dispatcher, BuiltInRegistries.ACCESS);

        mc.level = new ClientLevel(world);
        mc.player = new Player(0, 64, 0);
        world.addFreshEntity(mc.player);
        mc.level.getChunkSource().updateViewCenter(0, 0);
        chat.add(address == null ? "Joined singleplayer world " + levelName : "Joined server " + address);
    }

    /**
     * Types one chat line and returns the chat lines it printed. A line ending in a tab lists the completions of the
     * text before it, each with its tooltip; a line starting with / is a command, the mods' client commands first.
     */
    public List<String> type(String line) {
        try {
            if (line.endsWith("\t")) {
                String text = line.substring(line.startsWith("/") ? 1 : 0, line.length() - 1);
                for (Suggestions.Suggestion s : dispatcher.complete(text, source).list()) {
                    chat.add(s.text() + (s.tooltip() == null ? "" : " - " + s.tooltip().getString()));
                }
            } else if (line.startsWith("/")) {
                String command = line.substring(1);
                if (dispatcher.hasCommand(command.split(" ", 2)[0])) dispatcher.execute(command, source);
                else chat.add(commands.perform(command));
            } else if (!line.isBlank()) {
                chat.add("<Player> " + line);
            }
        } catch (IllegalArgumentException e) {
            chat.add(e.getMessage());
        } catch (RuntimeException e) {
            chat.add("An unexpected error occurred trying to execute that command: " + e);
        }
        return take();
    }

    private List<String> take() {
        List<String> out = List.copyOf(chat);
        chat.clear();
        return out;
    }
}
