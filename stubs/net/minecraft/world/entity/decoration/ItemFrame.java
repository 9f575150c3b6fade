// Stand-in for the game's ItemFrame: a frame on a block face, facing away from it, holding an item.
package net.minecraft.world.entity.decoration;

import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.maps.MapId;

public class ItemFrame extends Entity {
    private final Direction direction;
    private final ItemStack item;

    public ItemFrame(double x, double y, double z, Direction direction, ItemStack item) {
        super(EntityType.ITEM_FRAME, x, y, z);
        this.direction = direction;
        this.item = item;
    }

    public Direction getDirection() { return direction; }

    public ItemStack getItem() { return item; }

    /** The id of the map the stack is, or null. */
    public MapId getFramedMapId(ItemStack stack) {
        return stack == null ? null : stack.get(DataComponents.MAP_ID);
    }
}
