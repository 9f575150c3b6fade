// Stand-in for the game's ChunkPos: a 16x16 column of the world.
package net.minecraft.world.level;

public record ChunkPos(int x, int z) {
    public static long pack(int x, int z) {
        return (x & 0xFFFFFFFFL) | (z & 0xFFFFFFFFL) << 32;
    }
}
