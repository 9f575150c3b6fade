/*
 * Read-only snapshot of one chunk, rebuilt from its cache file, that answers block, fluid, biome
 * and block-entity queries by position. ChunkCache.deserialize fills it through putSection and
 * putBlockEntityNbt before handing it out. Sections that were never stored read as air for blocks
 * and as null for biomes. Block entities stay as NBT until first requested, and are then built
 * once and kept.
 */
package com.dalvidex.pos2obj.world;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

public final class CachedChunk {
    private final int bottomSection;
    private final HolderLookup.Provider registries;
    /**
     * Keyed by section Y (blockY >> 4). Each array holds 4096 states in y-z-x order, and a null
     * entry means air.
     */
    private final Map<Integer, BlockState[]> sections = new HashMap<>();
    /**
     * Uses the same keys as sections and holds 64 biomes per section, one per 4x4x4 cell.
     */
    private final Map<Integer, Biome[]> biomes = new HashMap<>();
    /**
     * Raw block-entity tags by position. getBlockEntity turns them into objects on demand and
     * stores the results in blockEntities.
     */
    private final Map<BlockPos, CompoundTag> blockEntityNbt = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();

    CachedChunk(int bottomSection, HolderLookup.Provider registries) {
        this.bottomSection = bottomSection;
        this.registries = registries;
    }

    void putSection(int sectionY, BlockState[] states, Biome[] sectionBiomes) {
        this.sections.put(sectionY, states);
        this.biomes.put(sectionY, sectionBiomes);
    }

    void putBlockEntityNbt(BlockPos pos, CompoundTag nbt) {
        this.blockEntityNbt.put(pos.immutable(), nbt);
    }

    /**
     * Only the low four bits of x and z are used, so callers must pass positions inside this
     * chunk. For example, (5, 70, 3) reads section 4 at index (6*16+3)*16+5 = 1589, and y = -1
     * maps to section -1 with local y 15.
     */
    public BlockState getBlockState(BlockPos pos) {
        BlockState[] states = this.sections.get(pos.getY() >> 4);
        if (states == null) {
            return Blocks.AIR.defaultBlockState();
        } else {
            int x = pos.getX() & 15;
            int y = pos.getY() & 15;
            int z = pos.getZ() & 15;
            BlockState s = states[(y * 16 + z) * 16 + x];
            return s != null ? s : Blocks.AIR.defaultBlockState();
        }
    }

    public FluidState getFluidState(BlockPos pos) {
        return this.getBlockState(pos).getFluidState();
    }

    public Biome getBiome(BlockPos pos) {
        Biome[] b = this.biomes.get(pos.getY() >> 4);
        if (b == null) {
            return null;
        } else {
            // biomes are stored per 4x4x4 cell of the section
            int bx = (pos.getX() & 15) >> 2;
            int by = (pos.getY() & 15) >> 2;
            int bz = (pos.getZ() & 15) >> 2;
            // For example, local (13, 6, 2) gives cell (3, 1, 0) and index (1*4+0)*4+3 = 7.
            return b[(by * 4 + bz) * 4 + bx];
        }
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        BlockPos key = pos.immutable();
        BlockEntity be = this.blockEntities.get(key);
        if (be != null) {
            return be;
        } else {
            CompoundTag nbt = this.blockEntityNbt.get(key);
            if (nbt == null) {
                return null;
            } else {
                try {
                    // The block entity is built against the cached block state at that position. A
                    // failed load returns null and is not remembered, so the next call tries
                    // again.
                    be = BlockEntity.loadStatic(key, this.getBlockState(key), nbt, this.registries);
                } catch (Exception e) {
                    be = null;
                }

                if (be != null) {
                    this.blockEntities.put(key, be);
                }

                return be;
            }
        }
    }

    public int bottomSection() {
        return this.bottomSection;
    }
}
