// Stand-in for the game's BlockEntity: the data a block keeps beside its state, saved to and loaded from NBT.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntity {
    private final Identifier type;
    private final BlockPos worldPosition;
    private final BlockState blockState;

    public BlockEntity(Identifier type, BlockPos pos, BlockState state) {
        this.type = type;
        this.worldPosition = pos;
        this.blockState = state;
    }

    public Identifier getType() { return type; }

    public BlockPos getBlockPos() { return worldPosition; }

    public BlockState getBlockState() { return blockState; }

    /** Reads this entity's own data (signs' text, banners' patterns...) from the tag. */
    public void loadAdditional(CompoundTag tag) {}

    protected void saveAdditional(CompoundTag tag) {}

    /** Its data, plus the id and x/y/z that loadStatic reads back. */
    public CompoundTag saveWithFullMetadata(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        saveAdditional(tag);
        tag.putString("id", type.toString());
        tag.putInt("x", worldPosition.getX());
        tag.putInt("y", worldPosition.getY());
        tag.putInt("z", worldPosition.getZ());
        return tag;
    }

    /** The entity the state's block makes at this position, filled from the tag; null for a block without one. */
    public static BlockEntity loadStatic(BlockPos pos, BlockState state, CompoundTag tag, HolderLookup.Provider registries) {
        BlockEntity be = state.getBlock().newBlockEntity(pos, state);
        if (be != null) be.loadAdditional(tag);
        return be;
    }
}
