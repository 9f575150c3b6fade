// Stand-in for the game's BlockColors: grass and leaves take their biome's colours.
package net.minecraft.client.color.block;

import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class BlockColors {
    public static final BlockTintSource GRASS = (state, level, pos) -> level.getBlockTint(pos, (b, x, z) -> b.getGrassColor(x, z));
    public static final BlockTintSource FOLIAGE = (state, level, pos) -> level.getBlockTint(pos, (b, x, z) -> b.getFoliageColor());
    public static final BlockTintSource WATER = (state, level, pos) -> level.getBlockTint(pos, (b, x, z) -> b.getWaterColor());

    private final Map<Block, BlockTintSource> sources = Map.of(
            block("grass_block"), GRASS,
            block("oak_leaves"), FOLIAGE);

    private static Block block(String name) {
        return BuiltInRegistries.BLOCK.getValue(Identifier.fromNamespaceAndPath("minecraft", name));
    }

    /** The tint source of the block's quads with this tint index, or null. */
    public BlockTintSource getTintSource(BlockState state, int tintIndex) {
        return tintIndex == 0 ? sources.get(state.getBlock()) : null;
    }
}
