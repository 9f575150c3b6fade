// Stand-in for the game's EnderChestBlock.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class EnderChestBlock extends Block {
    public EnderChestBlock() {
        // Lacks the game's waterlogged property and block entity.
        super(RenderShape.INVISIBLE, false, BlockStateProperties.HORIZONTAL_FACING);
    }
}
