// Stand-in for the game's BellBlock.
package net.minecraft.world.level.block;

public class BellBlock extends Block {
    public BellBlock() {
        super(RenderShape.INVISIBLE, false);
    }
}
