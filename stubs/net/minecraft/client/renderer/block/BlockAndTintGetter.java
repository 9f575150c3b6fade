// Stand-in for the game's BlockAndTintGetter: blocks, fluids, block entities and biome tints by position.
package net.minecraft.client.renderer.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.CardinalLighting;
import net.minecraft.world.level.ColorResolver;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.level.material.FluidState;

/**
 * Per-position blocks, fluids, block entities and biome tints, plus lighting and world height.
 */
public interface BlockAndTintGetter {
    BlockState getBlockState(BlockPos pos);

    FluidState getFluidState(BlockPos pos);

    BlockEntity getBlockEntity(BlockPos pos);

    int getBlockTint(BlockPos pos, ColorResolver resolver);

    CardinalLighting cardinalLighting();

    LevelLightEngine getLightEngine();

    int getHeight();

    int getMinY();
}
