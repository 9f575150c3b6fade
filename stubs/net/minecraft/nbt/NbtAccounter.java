// Stand-in for the game's NbtAccounter: a size limit on NBT reads; the stand-in reads without one.
package net.minecraft.nbt;

public final class NbtAccounter {
    private NbtAccounter() {}

    public static NbtAccounter unlimitedHeap() { return new NbtAccounter(); }
}
