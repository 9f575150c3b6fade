// Stand-in for the game's RenderSetup: the textures a render type samples, by sampler name.
package net.minecraft.client.renderer.rendertype;

import com.dalvidex.pos2obj.mixin.RenderSetupAccessor;
import com.dalvidex.pos2obj.mixin.TextureSpecAccessor;

import java.util.Map;

import net.minecraft.resources.Identifier;

public final class RenderSetup implements RenderSetupAccessor {
    private final Map<String, TextureBinding> textures;

    public RenderSetup(Map<String, TextureBinding> textures) {
        this.textures = textures;
    }

    /** What Mixin generates from pos2obj's accessor in the game. */
    @Override public Map<String, TextureBinding> pos2obj$getTextures() { return textures; }

    public static final class TextureBinding implements TextureSpecAccessor {
        private final Identifier location;

        public TextureBinding(Identifier location) {
            this.location = location;
        }

        /** What Mixin generates from pos2obj's accessor in the game. */
        @Override public Identifier pos2obj$getLocation() { return location; }
    }
}
