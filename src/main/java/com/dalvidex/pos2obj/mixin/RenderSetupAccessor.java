/*
 * Mixin accessor that gives read access to the textures field of RenderSetup, returned as a raw,
 * untyped Map.
 */
package com.dalvidex.pos2obj.mixin;

import java.util.Map;

import net.minecraft.client.renderer.rendertype.RenderSetup;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(RenderSetup.class)
public interface RenderSetupAccessor {
    @Accessor("textures") Map pos2obj$getTextures();
}
