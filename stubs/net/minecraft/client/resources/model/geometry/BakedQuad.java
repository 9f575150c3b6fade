// Stand-in for the game's BakedQuad: four corners, their atlas UVs, the face it lies on, its sprite and tint index.
package net.minecraft.client.resources.model.geometry;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;

import org.joml.Vector3fc;

public record BakedQuad(Vector3fc[] positions, long[] packedUVs, Direction direction, MaterialInfo materialInfo) {
    public Vector3fc position(int i) { return positions[i]; }

    public long packedUV(int i) { return packedUVs[i]; }

    /** tintIndex -1 means untinted. */
    public record MaterialInfo(TextureAtlasSprite sprite, int tintIndex) {}
}
