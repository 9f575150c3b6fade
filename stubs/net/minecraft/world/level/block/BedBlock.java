// Stand-in for the game's BedBlock: one half of a bed of a colour.
package net.minecraft.world.level.block;

import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;

public class BedBlock extends Block {
    public static final Property<BedPart> PART = BlockStateProperties.BED_PART;

    private final DyeColor color;

    public BedBlock(DyeColor color) {
        // No occupied property or block entity here; the game's BedBlock has both.
        super(RenderShape.INVISIBLE, false, BlockStateProperties.HORIZONTAL_FACING, PART);
        this.color = color;
    }

    public DyeColor getColor() { return color; }
}
