package com.dalvidex.pos2obj.compat;

import com.dalvidex.pos2obj.mixin.RenderLayerAccessor;
import com.dalvidex.pos2obj.mixin.RenderSetupAccessor;
import com.dalvidex.pos2obj.mixin.TextureSpecAccessor;

import java.util.Map;

import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;

/**
 * Render-type introspection: the layer's name and the texture it samples. Field reads go
 * through the accessor mixins.
 */
public final class RenderTypes {
    private RenderTypes() {
    }

    public static String name(RenderType type) {
        return ((RenderLayerAccessor) type).pos2obj$getName();
    }

    /** The first bound texture in the layer's state, or null when unknown. */
    public static Identifier texture(RenderType type) {
        try {
            Object setup = ((RenderLayerAccessor) type).pos2obj$getRenderSetup();
            Map<?, ?> textures = ((RenderSetupAccessor) setup).pos2obj$getTextures();
            for (Object spec : textures.values()) {
                if (spec instanceof TextureSpecAccessor t) {
                    Identifier loc = t.pos2obj$getLocation();
                    if (loc != null) {
                        return loc;
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }
}
