// Stand-in for the game's Fluid: empty, water or lava.
package net.minecraft.world.level.material;

public final class Fluid {
    public static final Fluid EMPTY = new Fluid();
    public static final Fluid WATER = new Fluid();
    public static final Fluid LAVA = new Fluid();

    private Fluid() {}

    public boolean isSame(Fluid other) { return this == other; }
}
