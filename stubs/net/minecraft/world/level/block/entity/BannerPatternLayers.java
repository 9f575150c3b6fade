// Stand-in for the game's BannerPatternLayers: the patterns on a banner, bottom first, each in a dye.
package net.minecraft.world.level.block.entity;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.item.DyeColor;

public record BannerPatternLayers(List<Layer> layers) {
    public record Layer(Holder<BannerPattern> pattern, DyeColor color) {}
}
