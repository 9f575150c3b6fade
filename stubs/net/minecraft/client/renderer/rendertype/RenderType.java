// Stand-in for the game's RenderType: a named way of drawing, with the texture it samples.
package net.minecraft.client.renderer.rendertype;

import com.dalvidex.pos2obj.mixin.RenderLayerAccessor;

import java.util.Map;

import net.minecraft.resources.Identifier;

public final class RenderType implements RenderLayerAccessor {
    private final String name;
    private final RenderSetup state;

    private RenderType(String name, RenderSetup state) {
        this.name = name;
        this.state = state;
    }

    public static RenderType entityCutout(Identifier texture) {
        return new RenderType("entity_cutout", new RenderSetup(Map.of("Sampler0", new RenderSetup.TextureBinding(texture))));
    }

    /** What Mixin generates from pos2obj's accessor in the game. */
    @Override public RenderSetup pos2obj$getRenderSetup() { return state; }

    /** What Mixin generates from pos2obj's accessor in the game. */
    @Override public String pos2obj$getName() { return name; }
}
