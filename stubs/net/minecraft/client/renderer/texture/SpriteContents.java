// Stand-in for the game's SpriteContents: a sprite's name and pixels.
package net.minecraft.client.renderer.texture;

import com.dalvidex.pos2obj.mixin.SpriteContentsAccessor;
import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.resources.Identifier;

public final class SpriteContents implements SpriteContentsAccessor {
    private final Identifier name;
    private final NativeImage originalImage;

    public SpriteContents(Identifier name, NativeImage originalImage) {
        this.name = name;
        this.originalImage = originalImage;
    }

    public Identifier name() { return name; }

    public int width() { return originalImage.getWidth(); }

    public int height() { return originalImage.getHeight(); }

    /** What Mixin generates from pos2obj's accessor in the game. */
    @Override public NativeImage pos2obj$getImage() { return originalImage; }
}
