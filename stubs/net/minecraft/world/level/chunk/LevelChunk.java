// Stand-in for the game's LevelChunk: a chunk of a level.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;

public class LevelChunk extends ChunkAccess {
    public LevelChunk(ChunkPos pos) {
        super(pos);
    }
}
