// Stand-in for the game's MapItemSavedData: a map's 128x128 packed colours, all clear on a new map.
package net.minecraft.world.level.saveddata.maps;

public final class MapItemSavedData {
    public final byte[] colors = new byte[128 * 128];
}
