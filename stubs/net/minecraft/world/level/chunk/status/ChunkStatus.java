// Stand-in for the game's ChunkStatus: the stand-in's chunks are always complete.
package net.minecraft.world.level.chunk.status;

public final class ChunkStatus {
    public static final ChunkStatus FULL = new ChunkStatus();

    private ChunkStatus() {}
}
