// Stand-in for the game's BannerBlock: a banner on a pole, turned in sixteenths.
package net.minecraft.world.level.block;

import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;

public class BannerBlock extends AbstractBannerBlock {
    public static final Property<Integer> ROTATION = BlockStateProperties.ROTATION_16;

    public BannerBlock(DyeColor color) {
        super(color, ROTATION);
    }
}
