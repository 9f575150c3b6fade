// Stand-in for the game's ShulkerBoxBlock: undyed (null colour) or of a colour, opening toward its facing.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;

public class ShulkerBoxBlock extends Block {
    public static final Property<Direction> FACING = BlockStateProperties.FACING;

    private final DyeColor color;

    public ShulkerBoxBlock(DyeColor color) {
        super(RenderShape.INVISIBLE, false, FACING);
        this.color = color;
    }

    public DyeColor getColor() { return color; }
}
