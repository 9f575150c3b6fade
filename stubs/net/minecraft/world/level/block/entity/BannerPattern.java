// Stand-in for the game's BannerPattern: a pattern, drawn from textures/entity/banner/<asset path>.png.
package net.minecraft.world.level.block.entity;

import net.minecraft.resources.Identifier;

public record BannerPattern(Identifier assetId) {
}
