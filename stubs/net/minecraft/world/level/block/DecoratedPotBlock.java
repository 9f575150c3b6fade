// Stand-in for the game's DecoratedPotBlock: a pot whose sides may carry sherds.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.DecoratedPotBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class DecoratedPotBlock extends Block {
    public DecoratedPotBlock() {
        // Only a facing here; the game's pot also has cracked and waterlogged properties.
        super(RenderShape.INVISIBLE, false, BlockStateProperties.HORIZONTAL_FACING);
    }

    @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new DecoratedPotBlockEntity(pos, state); }
}
