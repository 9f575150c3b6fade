// Stand-in for the game's VoxelShape: here a block face is either full or empty.
package net.minecraft.world.phys.shapes;

public final class VoxelShape {
    public static final VoxelShape BLOCK = new VoxelShape(true);
    public static final VoxelShape EMPTY = new VoxelShape(false);

    private final boolean full;

    private VoxelShape(boolean full) {
        this.full = full;
    }

    public boolean isFull() { return full; }
}
