// Stand-in for the game's fluid models: water on block/water_still tinted by the biome's water, lava on block/lava_still.
package net.minecraft.client.resources.model;

import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.renderer.block.FluidModel;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;

public final class FluidStateModelSet {
    private final TextureAtlas atlas;

    FluidStateModelSet(TextureAtlas atlas) {
        this.atlas = atlas;
    }

    /** The fluid's model, or null for no fluid. */
    public FluidModel get(FluidState fluid) {
        Fluid type = fluid.getType();
        if (type == Fluid.WATER) return new FluidModel(still("water_still"), BlockColors.WATER);
        return type == Fluid.LAVA ? new FluidModel(still("lava_still"), null) : null;
    }

    private FluidModel.Material still(String name) {
        return new FluidModel.Material(atlas.getSprite(Identifier.fromNamespaceAndPath("minecraft", "block/" + name)));
    }
}
