// Stand-in for the game's ChestBlock: a single chest or one half of a double chest.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.block.state.properties.Property;

public class ChestBlock extends Block {
    public static final Property<ChestType> TYPE = BlockStateProperties.CHEST_TYPE;

    public ChestBlock() {
        super(RenderShape.INVISIBLE, false, BlockStateProperties.HORIZONTAL_FACING, TYPE);
    }
}
