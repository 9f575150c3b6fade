// Stand-in for the game's StandingSignBlock: a sign on a post, turned in sixteenths.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.block.state.properties.WoodType;

public class StandingSignBlock extends SignBlock {
    public static final Property<Integer> ROTATION = BlockStateProperties.ROTATION_16;

    public StandingSignBlock(WoodType type) {
        super(type, ROTATION);
    }
}
