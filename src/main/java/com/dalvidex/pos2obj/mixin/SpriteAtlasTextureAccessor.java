/*
 * Mixin accessor on TextureAtlas that returns its texturesByName map, which pairs each sprite
 * Identifier with its TextureAtlasSprite. Mixin generates the getter when the target class loads.
 */
package com.dalvidex.pos2obj.mixin;

import java.util.Map;

import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(TextureAtlas.class)
public interface SpriteAtlasTextureAccessor {
    @Accessor("texturesByName") Map<Identifier, TextureAtlasSprite> pos2obj$getSprites();
}
