package com.dalvidex.pos2obj;

import net.minecraft.core.BlockPos;

/**
 * The currently selected cuboid of blocks, in world (block) coordinates.
 */
public final class Selection {
    private Selection() {}

    /** One corner. */
    public static BlockPos start = null;
    /** The other corner. */
    public static BlockPos end = null;

    public static boolean isComplete() {
        return start != null && end != null;
    }

    public static void clear() {
        start = null;
        end = null;
    }

    /** Number of blocks in the selection (inclusive of both corners). */
    public static long volume() {
        if (!isComplete()) return 0;
        long dx = Math.abs(end.getX() - start.getX()) + 1L;
        long dy = Math.abs(end.getY() - start.getY()) + 1L;
        long dz = Math.abs(end.getZ() - start.getZ()) + 1L;
        return dx * dy * dz;
    }
}
