// Stand-in for the game's CeilingHangingSignBlock: a sign hanging from the ceiling, turned in sixteenths.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.block.state.properties.WoodType;

public class CeilingHangingSignBlock extends SignBlock {
    public static final Property<Integer> ROTATION = BlockStateProperties.ROTATION_16;
    public static final Property<Boolean> ATTACHED = BlockStateProperties.ATTACHED;

    public CeilingHangingSignBlock(WoodType type) {
        super(type, ROTATION, ATTACHED);
    }
}
