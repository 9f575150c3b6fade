/*
 * Mixin accessor on the nested RenderSetup$TextureBinding class, which it names by string, that
 * returns the binding's location Identifier.
 */
package com.dalvidex.pos2obj.mixin;

import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(targets = "net.minecraft.client.renderer.rendertype.RenderSetup$TextureBinding")
public interface TextureSpecAccessor {
    @Accessor("location") Identifier pos2obj$getLocation();
}
