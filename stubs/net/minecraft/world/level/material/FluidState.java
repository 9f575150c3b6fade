// Stand-in for the game's FluidState: a fluid and its amount, 8 for a source.
package net.minecraft.world.level.material;

import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;

public final class FluidState {
    public static final FluidState EMPTY = new FluidState(Fluid.EMPTY, 0);

    private final Fluid type;
    private final int amount;

    public FluidState(Fluid type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public boolean isEmpty() { return type == Fluid.EMPTY; }

    public Fluid getType() { return type; }

    /** Full when the same fluid is above, else its amount in ninths of a block. */
    public float getHeight(BlockAndTintGetter level, BlockPos pos) {
        return type.isSame(level.getFluidState(pos.above()).getType()) ? 1f : amount / 9f;
    }
}
