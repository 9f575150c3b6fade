// Stand-in for the game's ModelManager: the blocks atlas and the block and fluid models drawn from it.
package net.minecraft.client.resources.model;

import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;

public final class ModelManager {
    private final TextureAtlas blocks;
    private final BlockStateModelSet blockStateModels;
    private final FluidStateModelSet fluidStateModels;

    public ModelManager(ResourceManager resources) {
        this.blocks = new TextureAtlas(resources);
        this.blockStateModels = new BlockStateModelSet(blocks);
        this.fluidStateModels = new FluidStateModelSet(blocks);
    }

    public BlockStateModelSet getBlockStateModelSet() { return blockStateModels; }

    public FluidStateModelSet getFluidStateModelSet() { return fluidStateModels; }

    /** The atlas at this location, or null. */
    public TextureAtlas getAtlas(Identifier location) {
        return TextureAtlas.LOCATION_BLOCKS.equals(location) ? blocks : null;
    }
}
