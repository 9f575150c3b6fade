// Stand-in for the game's WallHangingSignBlock: a sign hanging from a bar on a wall.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.WoodType;

public class WallHangingSignBlock extends SignBlock {
    public WallHangingSignBlock(WoodType type) {
        super(type, BlockStateProperties.HORIZONTAL_FACING);
    }
}
