// Stand-in for the game's WorldData: the saved world's settings; here its name.
package net.minecraft.world.level.storage;

public final class WorldData {
    private final String levelName;

    public WorldData(String levelName) {
        this.levelName = levelName;
    }

    public String getLevelName() { return levelName; }
}
