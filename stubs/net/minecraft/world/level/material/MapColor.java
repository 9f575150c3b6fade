// Stand-in for the game's MapColor: the colours a map pixel can take.
package net.minecraft.world.level.material;

public final class MapColor {
    private static final int[] BASE = {0, 0x7FB238, 0xF7E9A3, 0xC7C7C7, 0xFF0000, 0xA0A0FF, 0xA7A7A7, 0x007C00,
            0xFFFFFF, 0xA4A8B8, 0x976D4D, 0x707070, 0x4040FF, 0x8F7748};
    /** Indexes into the list above. */
    public static final int NONE = 0, GRASS = 1, SAND = 2, WOOL = 3, FIRE = 4, ICE = 5, METAL = 6, PLANT = 7, SNOW = 8, CLAY = 9,
            DIRT = 10, STONE = 11, WATER = 12, WOOD = 13;
    private static final int[] BRIGHTNESS = {180, 220, 255, 135};

    private MapColor() {}

    /** ARGB of a packed map pixel: base colour in the upper six bits, brightness in the lower two; base 0 is clear. */
    public static int getColorFromPackedId(int packed) {
        int base = (packed & 0xFF) >> 2;
        if (base == 0 || base >= BASE.length) return 0;
        int rgb = BASE[base], m = BRIGHTNESS[packed & 3];
        return 0xFF000000 | ((rgb >> 16 & 0xFF) * m / 255) << 16 | ((rgb >> 8 & 0xFF) * m / 255) << 8 | (rgb & 0xFF) * m / 255;
    }
}
