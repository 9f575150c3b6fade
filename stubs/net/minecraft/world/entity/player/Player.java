// Stand-in for the game's Player.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public class Player extends Entity {
    /**
     * The game's Player also needs a level and profile.
     */
    public Player(double x, double y, double z) {
        super(EntityType.PLAYER, x, y, z);
    }
}
