// Stand-in for the game's Entity: a thing of a type at a position, standing in a box of its type's size.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private final EntityType type;
    private double x, y, z;

    public Entity(EntityType type, double x, double y, double z) {
        this.type = type;
        setPos(x, y, z);
    }

    public EntityType getType() { return type; }

    public double getX() { return x; }

    public double getY() { return y; }

    public double getZ() { return z; }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public BlockPos blockPosition() { return BlockPos.containing(new Vec3(x, y, z)); }

    public AABB getBoundingBox() {
        double r = type.getWidth() / 2;
        return new AABB(x - r, y, z - r, x + r, y + type.getHeight(), z + r);
    }
}
