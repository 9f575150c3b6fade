// Stand-in for the game's TextureAtlasSprite: a sprite and its rectangle in the atlas's UV square.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.vertex.VertexConsumer;

public final class TextureAtlasSprite {
    private final SpriteContents contents;
    private final float u0, u1, v0, v1;

    public TextureAtlasSprite(SpriteContents contents, float u0, float u1, float v0, float v1) {
        this.contents = contents;
        this.u0 = u0;
        this.u1 = u1;
        this.v0 = v0;
        this.v1 = v1;
    }

    public SpriteContents contents() { return contents; }

    public float getU0() { return u0; }

    public float getU1() { return u1; }

    public float getV0() { return v0; }

    public float getV1() { return v1; }

    public float getU(float u) { return u0 + (u1 - u0) * u; }

    public float getV(float v) { return v0 + (v1 - v0) * v; }

    /** A consumer that moves the 0..1 UVs written to it into this sprite's rectangle. */
    public VertexConsumer wrap(VertexConsumer out) {
        return new VertexConsumer() {
            @Override public VertexConsumer addVertex(float x, float y, float z) { out.addVertex(x, y, z); return this; }

            @Override public VertexConsumer setUv(float u, float v) { out.setUv(getU(u), getV(v)); return this; }

            @Override public VertexConsumer setNormal(float x, float y, float z) { out.setNormal(x, y, z); return this; }
        };
    }
}
