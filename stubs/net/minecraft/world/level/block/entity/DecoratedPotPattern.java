// Stand-in for the game's DecoratedPotPattern: a sherd's picture, drawn from textures/entity/decorated_pot/<asset path>.png.
package net.minecraft.world.level.block.entity;

import net.minecraft.resources.Identifier;

public record DecoratedPotPattern(Identifier assetId) {
}
