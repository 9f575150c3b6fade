// Stand-in for the game's Level: one dimension, minecraft:overworld, from y -64 to 319.
package net.minecraft.world.level;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.saveddata.maps.MapId;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = new ResourceKey<>(
            Identifier.fromNamespaceAndPath("minecraft", "dimension"), Identifier.fromNamespaceAndPath("minecraft", "overworld"));

    /**
     * Always the overworld, from -64 and 384 tall here; the game's Level takes these from its own
     * dimension.
     */
    public ResourceKey<Level> dimension() { return OVERWORLD; }

    public HolderLookup.Provider registryAccess() { return BuiltInRegistries.ACCESS; }

    public int getMinY() { return -64; }

    public int getHeight() { return 384; }

    public abstract MapItemSavedData getMapData(MapId id);
}
