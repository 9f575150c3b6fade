// Stand-in for the game's BlockState: a block with a value for each of its properties.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringJoiner;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class BlockState {
    private final Block block;
    private final Map<Property<?>, Object> values;

    public BlockState(Block block, Map<Property<?>, Object> values) {
        this.block = block;
        this.values = values;
    }

    public Block getBlock() { return block; }

    public Map<Property<?>, Object> getValues() { return values; }

    public boolean hasProperty(Property<?> property) { return values.containsKey(property); }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Property<T> property) {
        Object value = values.get(property);
        if (value == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + block);
        return (T) value;
    }

    /** This state with the named property set from its text form. */
    public BlockState setValue(String property, String value) {
        for (Property<?> p : values.keySet()) {
            if (!p.getName().equals(property)) continue;
            Object v = p.getValue(value);
            if (v == null) throw new IllegalArgumentException("Block " + block + " does not accept '" + value + "' for " + property + " property");
            Map<Property<?>, Object> copy = new LinkedHashMap<>(values);
            copy.put(p, v);
            return new BlockState(block, copy);
        }
        throw new IllegalArgumentException("Block " + block + " does not have property '" + property + "'");
    }

    public boolean isAir() { return block == Blocks.AIR; }

    public FluidState getFluidState() { return block.getFluidState(this); }

    public RenderShape getRenderShape() { return block.getRenderShape(); }

    /**
     * Unlike the game, which derives this seed through its own position hash, this stub uses the
     * BlockPos hashCode, so seeded variation comes out differently.
     */
    public long getSeed(BlockPos pos) { return pos.hashCode(); }

    /** No block of the stand-in is drawn off its cell. */
    public Vec3 getOffset(BlockPos pos) { return Vec3.ZERO; }

    public boolean canOcclude() { return block.canOcclude(); }

    /** Every occluding block here is a full cube. */
    public boolean isSolidRender() { return block.canOcclude(); }

    public VoxelShape getFaceOcclusionShape(Direction direction) {
        // The game returns the block's real face shape, which can be partial, as for a slab; this
        // stub gives only a full face or none.
        return block.canOcclude() ? VoxelShape.BLOCK : VoxelShape.EMPTY;
    }

    @Override public String toString() {
        StringJoiner props = new StringJoiner(",", "[", "]").setEmptyValue("");
        values.forEach((p, v) -> props.add(p.getName() + "=" + p.getName(v)));
        return block + props.toString();
    }

    @Override public boolean equals(Object o) {
        return o instanceof BlockState s && s.block == block && s.values.equals(values);
    }

    @Override public int hashCode() { return 31 * block.hashCode() + values.hashCode(); }
}
