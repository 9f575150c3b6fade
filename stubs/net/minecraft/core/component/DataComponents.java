// Stand-in for the game's DataComponents: the item components the stand-in knows.
package net.minecraft.core.component;

import net.minecraft.core.Holder;
import net.minecraft.world.level.block.entity.DecoratedPotPattern;
import net.minecraft.world.level.saveddata.maps.MapId;

public final class DataComponents {
    private DataComponents() {}

    public static final DataComponentType<MapId> MAP_ID = new DataComponentType<>();
    public static final DataComponentType<Holder<DecoratedPotPattern>> PROVIDES_POTTERY_PATTERN = new DataComponentType<>();
}
