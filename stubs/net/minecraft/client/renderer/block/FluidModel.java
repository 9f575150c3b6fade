// Stand-in for the game's FluidModel: a fluid's still texture and its tint.
package net.minecraft.client.renderer.block;

import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public record FluidModel(Material stillMaterial, BlockTintSource tintSource) {
    public record Material(TextureAtlasSprite sprite) {}
}
