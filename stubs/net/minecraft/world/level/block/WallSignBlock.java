// Stand-in for the game's WallSignBlock: a sign on a wall.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.WoodType;

public class WallSignBlock extends SignBlock {
    public WallSignBlock(WoodType type) {
        super(type, BlockStateProperties.HORIZONTAL_FACING);
    }
}
