// Stand-in for the game's SkullBlock: a head standing on the floor, turned in sixteenths.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;

public class SkullBlock extends AbstractSkullBlock {
    public static final Property<Integer> ROTATION = BlockStateProperties.ROTATION_16;

    public SkullBlock(Type type) {
        super(type, ROTATION);
    }

    public interface Type {}

    public enum Types implements Type {
        SKELETON, WITHER_SKELETON, PLAYER, ZOMBIE, CREEPER, PIGLIN, DRAGON
    }
}
