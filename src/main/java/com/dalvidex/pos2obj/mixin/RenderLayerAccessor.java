/*
 * Mixin accessor interface on RenderType that lets other code read two of its private fields: the
 * state RenderSetup and the name string.
 */
package com.dalvidex.pos2obj.mixin;

import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(RenderType.class)
public interface RenderLayerAccessor {
    @Accessor("state") RenderSetup pos2obj$getRenderSetup();

    @Accessor("name")
    String pos2obj$getName();
}
