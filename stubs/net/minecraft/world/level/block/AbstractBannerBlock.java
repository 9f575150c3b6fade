// Stand-in for the game's AbstractBannerBlock; a wall banner is a plain AbstractBannerBlock with a facing here.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.entity.BannerBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Not abstract here, unlike the game's class.
 */
public class AbstractBannerBlock extends Block {
    private final DyeColor color;

    public AbstractBannerBlock(DyeColor color, Property<?>... properties) {
        super(RenderShape.INVISIBLE, false, properties);
        this.color = color;
    }

    public DyeColor getColor() { return color; }

    @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new BannerBlockEntity(pos, state); }
}
