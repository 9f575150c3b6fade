// Stand-in for the game's Direction: the six faces of a block.
package net.minecraft.core;

import org.joml.Vector3f;
import org.joml.Vector3fc;

public enum Direction {
    DOWN(0, -1, 0), UP(0, 1, 0), NORTH(0, 0, -1), SOUTH(0, 0, 1), WEST(-1, 0, 0), EAST(1, 0, 0);

    private final int stepX, stepY, stepZ;

    Direction(int stepX, int stepY, int stepZ) {
        this.stepX = stepX;
        this.stepY = stepY;
        this.stepZ = stepZ;
    }

    public int getStepX() { return stepX; }

    public int getStepY() { return stepY; }

    public int getStepZ() { return stepZ; }

    public Axis getAxis() { return stepX != 0 ? Axis.X : stepY != 0 ? Axis.Y : Axis.Z; }

    public AxisDirection getAxisDirection() {
        return stepX + stepY + stepZ > 0 ? AxisDirection.POSITIVE : AxisDirection.NEGATIVE;
    }

    public Direction getOpposite() { return values()[ordinal() ^ 1]; }

    /**
     * Makes a new vector on each call, where the game returns one stored vector per direction.
     */
    public Vector3fc getUnitVec3f() { return new Vector3f(stepX, stepY, stepZ); }

    public enum Axis { X, Y, Z }

    public enum AxisDirection { POSITIVE, NEGATIVE }
}
