// Stand-in for the game's ChunkAccess: a chunk column from y -64 to 319, its block entities, all plains.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

public abstract class ChunkAccess {
    private static final Identifier PLAINS = Identifier.fromNamespaceAndPath("minecraft", "plains");

    private final ChunkPos pos;
    private final LevelChunkSection[] sections = new LevelChunkSection[24];
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();

    protected ChunkAccess(ChunkPos pos) {
        this.pos = pos;
        for (int i = 0; i < sections.length; i++) sections[i] = new LevelChunkSection();
    }

    public ChunkPos getPos() { return pos; }

    /**
     * This stub fixes the lowest section at -4, where the game takes it from the level's height.
     */
    public int getMinSectionY() { return -4; }

    public LevelChunkSection[] getSections() { return sections; }

    public Map<BlockPos, BlockEntity> getBlockEntities() { return blockEntities; }

    public BlockState getBlockState(BlockPos p) {
        int i = (p.getY() >> 4) - getMinSectionY();
        return i < 0 || i >= sections.length ? Blocks.AIR.defaultBlockState()
                : sections[i].getBlockState(p.getX() & 15, p.getY() & 15, p.getZ() & 15);
    }

    /** Places the state, replacing the block entity there with the new block's own, if it has one. */
    public void setBlockState(BlockPos p, BlockState state) {
        int i = (p.getY() >> 4) - getMinSectionY();
        if (i < 0 || i >= sections.length) return;
        sections[i].setBlockState(p.getX() & 15, p.getY() & 15, p.getZ() & 15, state);
        // The game keeps the existing block entity when the same block is set again; this stub
        // always replaces it, so stored data such as a sign's text is lost.
        blockEntities.remove(p);
        BlockEntity be = state.getBlock().newBlockEntity(p, state);
        if (be != null) blockEntities.put(p, be);
    }

    public FluidState getFluidState(BlockPos p) { return getBlockState(p).getFluidState(); }

    public BlockEntity getBlockEntity(BlockPos p) { return blockEntities.get(p); }

    /** The biome of a 4x4x4 cell, given in quarter-block coordinates. */
    public Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ) {
        return BuiltInRegistries.BIOME.get(PLAINS).orElseThrow();
    }
}
