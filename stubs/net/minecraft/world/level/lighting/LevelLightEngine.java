// Stand-in for the game's LevelLightEngine: the stand-in world has full light everywhere.
package net.minecraft.world.level.lighting;

public final class LevelLightEngine {
    public static final LevelLightEngine FULL_BRIGHT = new LevelLightEngine();
}
