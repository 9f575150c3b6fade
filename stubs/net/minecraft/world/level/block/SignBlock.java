// Stand-in for the game's SignBlock: every sign, of a wood type, holding its text in a block entity.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.block.state.properties.WoodType;

public abstract class SignBlock extends Block {
    private final WoodType type;

    protected SignBlock(WoodType type, Property<?>... properties) {
        super(RenderShape.INVISIBLE, false, properties);
        this.type = type;
    }

    public WoodType type() { return type; }

    @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new SignBlockEntity(pos, state); }
}
