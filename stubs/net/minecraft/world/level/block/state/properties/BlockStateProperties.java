// Stand-in for the game's BlockStateProperties: the properties the stand-in blocks carry.
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import java.util.stream.IntStream;

import net.minecraft.core.Direction;

/**
 * The stub Block takes each property's first value as its default, and horizontal facing here runs
 * north, south, west, east, unlike the game's north, east, south, west.
 */
public final class BlockStateProperties {
    private BlockStateProperties() {}

    public static final Property<Direction> HORIZONTAL_FACING = new Property<>("facing",
            List.of(Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST));
    public static final Property<Direction> FACING = new Property<>("facing",
            List.of(Direction.UP, Direction.DOWN, Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST));
    public static final Property<Integer> ROTATION_16 = new Property<>("rotation", IntStream.range(0, 16).boxed().toList());
    public static final Property<Integer> LEVEL = new Property<>("level", IntStream.range(0, 16).boxed().toList());
    public static final Property<Boolean> ATTACHED = new Property<>("attached", List.of(false, true));
    public static final Property<ChestType> CHEST_TYPE = new Property<>("type", List.of(ChestType.values()));
    public static final Property<BedPart> BED_PART = new Property<>("part", List.of(BedPart.FOOT, BedPart.HEAD));
}
