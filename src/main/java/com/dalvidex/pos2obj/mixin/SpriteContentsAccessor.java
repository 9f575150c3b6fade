/*
 * Mixin accessor that exposes the originalImage NativeImage held by SpriteContents so callers can
 * read it directly.
 */
package com.dalvidex.pos2obj.mixin;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.renderer.texture.SpriteContents;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(SpriteContents.class)
public interface SpriteContentsAccessor {
    @Accessor("originalImage") NativeImage pos2obj$getImage();
}
