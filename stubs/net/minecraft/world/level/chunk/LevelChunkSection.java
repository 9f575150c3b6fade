// Stand-in for the game's LevelChunkSection: 16x16x16 block states, indexed y, then z, then x.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class LevelChunkSection {
    private final BlockState[] states = new BlockState[4096]; // null is air
    private int nonAir;

    public boolean hasOnlyAir() { return nonAir == 0; }

    public BlockState getBlockState(int x, int y, int z) {
        BlockState s = states[(y * 16 + z) * 16 + x];
        return s == null ? Blocks.AIR.defaultBlockState() : s;
    }

    public void setBlockState(int x, int y, int z, BlockState state) {
        int i = (y * 16 + z) * 16 + x;
        if (states[i] != null) nonAir--;
        states[i] = state.isAir() ? null : state;
        if (states[i] != null) nonAir++;
    }
}
