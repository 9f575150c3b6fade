// Stand-in for the game's Biome: the colours it gives grass, leaves and water.
package net.minecraft.world.level.biome;

public final class Biome {
    private final int grassColor, foliageColor, waterColor;

    public Biome(int grassColor, int foliageColor, int waterColor) {
        this.grassColor = grassColor;
        this.foliageColor = foliageColor;
        this.waterColor = waterColor;
    }

    public int getGrassColor(double x, double z) { return grassColor; }

    public int getFoliageColor() { return foliageColor; }

    public int getWaterColor() { return waterColor; }
}
