// Stand-in for the game's TextureAtlas: sprites by name, each loaded on first use from textures/<path>.png.
package net.minecraft.client.renderer.texture;

import com.dalvidex.pos2obj.mixin.SpriteAtlasTextureAccessor;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

public final class TextureAtlas implements SpriteAtlasTextureAccessor {
    public static final Identifier LOCATION_BLOCKS = Identifier.fromNamespaceAndPath("minecraft", "textures/atlas/blocks.png");
    /** Sprites per row of the atlas; each has a 1/SLOTS square of the UV space. */
    private static final int SLOTS = 32;

    private final ResourceManager resources;
    private final Map<Identifier, TextureAtlasSprite> texturesByName = new LinkedHashMap<>();

    public TextureAtlas(ResourceManager resources) {
        this.resources = resources;
    }

    /** The sprite; a missing texture gives the magenta and black missing image under the sprite's name. */
    public TextureAtlasSprite getSprite(Identifier id) {
        TextureAtlasSprite sprite = texturesByName.get(id);
        if (sprite == null) {
            int slot = texturesByName.size();
            float u0 = (slot % SLOTS) / (float) SLOTS, v0 = (slot / SLOTS) / (float) SLOTS;
            sprite = new TextureAtlasSprite(new SpriteContents(id, load(id)), u0, u0 + 1f / SLOTS, v0, v0 + 1f / SLOTS);
            texturesByName.put(id, sprite);
        }
        return sprite;
    }

    private NativeImage load(Identifier id) {
        Optional<Resource> res = resources.getResource(Identifier.fromNamespaceAndPath(id.getNamespace(), "textures/" + id.getPath() + ".png"));
        if (res.isPresent()) {
            try (InputStream in = res.get().open()) {
                return NativeImage.read(in);
            } catch (IOException ignored) {
            }
        }
        NativeImage missing = new NativeImage(16, 16, false);
        for (int y = 0; y < 16; y++) for (int x = 0; x < 16; x++) missing.setPixel(x, y, (x < 8) == (y < 8) ? 0xFFF800F8 : 0xFF000000);
        return missing;
    }

    /** What Mixin generates from pos2obj's accessor in the game. */
    @Override public Map<Identifier, TextureAtlasSprite> pos2obj$getSprites() { return texturesByName; }
}
