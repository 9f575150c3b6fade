// Stand-in for the game's ConduitBlock.
package net.minecraft.world.level.block;

public class ConduitBlock extends Block {
    public ConduitBlock() {
        super(RenderShape.INVISIBLE, false);
    }
}
