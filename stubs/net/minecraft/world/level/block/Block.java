// Stand-in for the game's Block: its state properties, whether it is drawn from a model, whether it hides its neighbours' faces.
package net.minecraft.world.level.block;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block {
    private final RenderShape renderShape;
    private final boolean canOcclude;
    private final BlockState defaultState;

    /** @param canOcclude a full opaque cube: every face of it hides the face against it */
    public Block(RenderShape renderShape, boolean canOcclude, Property<?>... properties) {
        this.renderShape = renderShape;
        this.canOcclude = canOcclude;
        Map<Property<?>, Object> values = new LinkedHashMap<>();
        for (Property<?> p : properties) values.put(p, p.getPossibleValues().get(0));
        this.defaultState = new BlockState(this, values);
    }

    public BlockState defaultBlockState() { return defaultState; }

    public RenderShape getRenderShape() { return renderShape; }

    public boolean canOcclude() { return canOcclude; }

    public FluidState getFluidState(BlockState state) { return FluidState.EMPTY; }

    /** Whether the face toward this neighbour is left out for the pair alone (glass beside glass). */
    public boolean skipRendering(BlockState state, BlockState neighbor, Direction direction) { return false; }

    /** The block entity a placed block of this kind holds, or null. */
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return null; }

    /**
     * A face is drawn unless the pair skips it, or the block has an occluding face there and the neighbour's face
     * against it is full. A block without occluding faces (glass, leaves) keeps its faces against any neighbour.
     */
    public static boolean shouldRenderFace(BlockState state, BlockState neighbor, Direction direction) {
        if (state.getBlock().skipRendering(state, neighbor, direction)) return false;
        Direction back = direction.getOpposite();
        return !state.canOcclude() || !isFaceFull(neighbor.getFaceOcclusionShape(back), back);
    }

    public static boolean isFaceFull(VoxelShape shape, Direction direction) {
        return shape.isFull();
    }

    @Override public String toString() { return String.valueOf(BuiltInRegistries.BLOCK.getKey(this)); }
}
