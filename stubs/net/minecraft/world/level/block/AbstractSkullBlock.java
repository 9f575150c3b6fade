// Stand-in for the game's AbstractSkullBlock; a wall head is a plain AbstractSkullBlock with a facing here.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SkullBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class AbstractSkullBlock extends Block {
    private final SkullBlock.Type type;

    public AbstractSkullBlock(SkullBlock.Type type, Property<?>... properties) {
        super(RenderShape.INVISIBLE, false, properties);
        this.type = type;
    }

    public SkullBlock.Type getType() { return type; }

    @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new SkullBlockEntity(pos, state); }
}
