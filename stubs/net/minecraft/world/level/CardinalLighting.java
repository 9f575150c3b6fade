// Stand-in for the game's CardinalLighting: how faces are shaded by direction; the stand-in world is lit evenly.
package net.minecraft.world.level;

public final class CardinalLighting {
    public static final CardinalLighting FLAT = new CardinalLighting();
}
