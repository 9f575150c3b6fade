// Stand-in for the game's Minecraft: the client, its game directory, the level and player, and its managers.
package net.minecraft.client;

import java.io.File;

import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.player.Player;

public final class Minecraft {
    private static Minecraft instance;

    public final File gameDirectory;
    public ClientLevel level;
    public Player player;
    private final MinecraftServer singleplayerServer;
    private final ServerData currentServer;
    private final ResourceManager resourceManager;
    private final ModelManager modelManager;
    private final BlockColors blockColors = new BlockColors();
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher;
    private final EntityRenderDispatcher entityRenderDispatcher;

    /** A singleplayer game has its integrated server, a multiplayer one the server it joined. */
    public Minecraft(File gameDirectory, MinecraftServer singleplayerServer, ServerData currentServer) {
        this.gameDirectory = gameDirectory;
        this.singleplayerServer = singleplayerServer;
        this.currentServer = currentServer;
        // Resources here are read straight from the game directory's resourcepacks folder, unlike
        // the game, where a pack in that folder applies only once it is selected.
        this.resourceManager = new ResourceManager(gameDirectory.toPath().resolve("resourcepacks"));
        this.modelManager = new ModelManager(resourceManager);
        TextureAtlas blocks = modelManager.getAtlas(TextureAtlas.LOCATION_BLOCKS);
        this.blockEntityRenderDispatcher = new BlockEntityRenderDispatcher(blocks);
        this.entityRenderDispatcher = new EntityRenderDispatcher(blocks);
        instance = this;
    }

    public static Minecraft getInstance() { return instance; }

    public ServerData getCurrentServer() { return currentServer; }

    public MinecraftServer getSingleplayerServer() { return singleplayerServer; }

    public ResourceManager getResourceManager() { return resourceManager; }

    public ModelManager getModelManager() { return modelManager; }

    public BlockColors getBlockColors() { return blockColors; }

    public BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() { return blockEntityRenderDispatcher; }

    public EntityRenderDispatcher getEntityRenderDispatcher() { return entityRenderDispatcher; }
}
