// Stand-in for the game's ItemStack: an item and the components set on it, as {id:"...",components:{"minecraft:map_id":3}}.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.saveddata.maps.MapId;

public record ItemStack(Identifier item, Map<DataComponentType<?>, Object> components) {
    public static ItemStack parse(CompoundTag tag) {
        Map<DataComponentType<?>, Object> components = new HashMap<>();
        // Only map_id is read here; the count and every other component are dropped, where the
        // game's parsing keeps them.
        int map = tag.getCompoundOrEmpty("components").getIntOr("minecraft:map_id", -1);
        if (map >= 0) components.put(DataComponents.MAP_ID, new MapId(map));
        return new ItemStack(Identifier.parse(tag.getStringOr("id", "minecraft:air")), components);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<T> type) {
        return (T) components.get(type);
    }
}
