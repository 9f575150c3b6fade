// Stand-in for the game's MinecraftServer: the integrated server of a singleplayer game, with its own thread.
package net.minecraft.server;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.WorldData;

public final class MinecraftServer {
    private final WorldData worldData;
    private final ServerLevel overworld;
    /**
     * A plain daemon executor stands in for the server thread, and no ticks run between its tasks.
     */
    private final ExecutorService serverThread = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "Server thread");
        t.setDaemon(true);
        return t;
    });

    public MinecraftServer(String levelName, ServerLevel overworld) {
        this.worldData = new WorldData(levelName);
        this.overworld = overworld;
    }

    public WorldData getWorldData() { return worldData; }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return overworld.dimension().equals(dimension) ? overworld : null;
    }

    /** Runs the task on the server thread. */
    public <V> CompletableFuture<V> submit(Supplier<V> task) {
        return CompletableFuture.supplyAsync(task, serverThread);
    }
}
