// Stand-in for the game's NbtUtils: block states as {Name:"minecraft:chest",Properties:{facing:"east",...}}.
package net.minecraft.nbt;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Turns block states into a Name string plus a Properties compound of property names to value
 * names, and parses that form back against a block registry.
 */
public final class NbtUtils {
    private NbtUtils() {}

    public static CompoundTag writeBlockState(BlockState state) {
        CompoundTag tag = new CompoundTag();
        tag.putString("Name", state.getBlock().toString());
        if (!state.getValues().isEmpty()) {
            CompoundTag properties = new CompoundTag();
            state.getValues().forEach((p, v) -> properties.putString(p.getName(), p.getName(v)));
            tag.put("Properties", properties);
        }
        return tag;
    }

    /** An unknown block is air; unknown properties or values keep the default. */
    public static BlockState readBlockState(Registry<Block> blocks, CompoundTag tag) {
        Identifier id = Identifier.tryParse(tag.getStringOr("Name", ""));
        Block block = id == null ? null : blocks.getValue(id);
        if (block == null) return Blocks.AIR.defaultBlockState();
        BlockState state = block.defaultBlockState();
        CompoundTag properties = tag.getCompoundOrEmpty("Properties");
        for (var p : state.getValues().keySet()) {
            try {
                state = state.setValue(p.getName(), properties.getStringOr(p.getName(), p.getName(state.getValue(p))));
            } catch (IllegalArgumentException ignored) {
            }
        }
        return state;
    }
}
