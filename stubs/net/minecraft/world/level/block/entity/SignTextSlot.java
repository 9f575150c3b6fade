// Stand-in for the game's SignTextSlot: the two sides of a sign.
package net.minecraft.world.level.block.entity;

public enum SignTextSlot {
    FRONT, BACK
}
