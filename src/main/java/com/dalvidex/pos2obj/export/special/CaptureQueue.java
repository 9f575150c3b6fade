package com.dalvidex.pos2obj.export.special;

import com.dalvidex.pos2obj.compat.RenderTypes;
import com.dalvidex.pos2obj.export.MeshBuilder;
import com.dalvidex.pos2obj.export.TexKey;
import com.dalvidex.pos2obj.mixin.SpriteAtlasTextureAccessor;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.saveddata.maps.MapId;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

/**
 * Capturing queue: the renderers submit to it as they would for drawing, and it replays each submitted model, model
 * part or custom geometry under its pose into a recorder, writing every four vertices as one quad into the
 * {@link MeshBuilder}. Shadows, name tags and text are not geometry of the thing and are not captured.
 */
final class CaptureQueue implements SubmitNodeCollector {
    private final MeshBuilder mesh;
    private final Minecraft mc;
    private final List<String> warnings;
    /** Quads written so far. */
    int captured;
    /** Id of the map in the item frame being captured; its map texture is drawn from the level's map data. */
    Integer contextMapId;

    CaptureQueue(MeshBuilder mesh, Minecraft mc, List<String> warnings) {
        this.mesh = mesh;
        this.mc = mc;
        this.warnings = warnings;
    }

    @Override
    public SubmitNodeCollector order(int order) {
        return this;
    }

    @Override
    public <S> void submitModel(Model<? super S> model, S state, PoseStack pose, RenderType type, int light, int overlay,
                                int tintColor, TextureAtlasSprite sprite) {
        model.setupAnim(state);
        record(type, sprite, tintColor, out -> model.root().render(pose, out, light, overlay));
    }

    @Override
    public void submitModelPart(ModelPart part, PoseStack pose, RenderType type, int light, int overlay, TextureAtlasSprite sprite) {
        record(type, sprite, -1, out -> part.render(pose, out, light, overlay));
    }

    @Override
    public void submitCustomGeometry(PoseStack pose, RenderType type, CustomGeometryRenderer renderer) {
        record(type, null, -1, out -> renderer.render(pose.last(), out));
    }

    /**
     * Replays one submission. Its texture: the sprite handed with it (the model's UVs lie in the sprite); else the
     * render type's texture: on an atlas the sprite whose rectangle holds the quad, a map texture while a map is in
     * context, any other texture as it is.
     */
    private void record(RenderType type, TextureAtlasSprite sprite, int tintColor, Consumer<VertexConsumer> draw) {
        Identifier texture = RenderTypes.texture(type);
        if (sprite == null && texture == null) {
            warnings.add("captured geometry without a texture left out (" + RenderTypes.name(type) + ")");
            return;
        }
        int tint = (tintColor & 0xFFFFFF) == 0xFFFFFF ? -1 : tintColor & 0xFFFFFF;
        TextureAtlas atlas = sprite == null ? mc.getModelManager().getAtlas(texture) : null;
        Recorder rec = new Recorder();
        draw.accept(rec);
        for (int i = 0; i + 4 <= rec.vertices.size(); i += 4) {
            float[][] pos = new float[4][], uv = new float[4][];
            for (int k = 0; k < 4; k++) {
                float[] v = rec.vertices.get(i + k);
                pos[k] = new float[]{v[0], v[1], v[2]};
                uv[k] = new float[]{v[3], v[4]};
            }
            TexKey key = sprite != null ? TexKey.sprite(sprite, tint)
                    : atlas != null ? atlasSprite(atlas, texture, uv, tint)
                    : contextMapId != null && texture.getPath().startsWith("map/") ? mapTexture(contextMapId)
                    : TexKey.resource(texture);
            if (key == null) continue;
            float[] n = rec.vertices.get(i);
            mesh.addQuad(key, pos, uv, new float[]{n[5], n[6], n[7]});
            captured++;
        }
    }

    /** The atlas sprite under the quad's UV centre, with the UVs taken from its rectangle to 0..1; null if none. */
    private TexKey atlasSprite(TextureAtlas atlas, Identifier location, float[][] uv, int tint) {
        float cu = (uv[0][0] + uv[1][0] + uv[2][0] + uv[3][0]) / 4, cv = (uv[0][1] + uv[1][1] + uv[2][1] + uv[3][1]) / 4;
        for (TextureAtlasSprite s : ((SpriteAtlasTextureAccessor) atlas).pos2obj$getSprites().values()) {
            if (cu < s.getU0() || cu > s.getU1() || cv < s.getV0() || cv > s.getV1()) continue;
            for (float[] t : uv) {
                t[0] = (t[0] - s.getU0()) / (s.getU1() - s.getU0());
                t[1] = (t[1] - s.getV0()) / (s.getV1() - s.getV0());
            }
            return TexKey.sprite(s, tint);
        }
        warnings.add(String.format(Locale.ROOT, "no sprite of %s at uv (%.4f, %.4f); quad left out", location, cu, cv));
        return null;
    }

    /** The map's 128x128 colours from the level's map data. */
    private static TexKey mapTexture(int id) {
        return TexKey.generated("map_" + id, client -> {
            MapItemSavedData data = client.level.getMapData(new MapId(id));
            NativeImage img = new NativeImage(128, 128, true);
            for (int i = 0; i < 128 * 128; i++) {
                img.setPixel(i % 128, i / 128, data == null ? 0 : MapColor.getColorFromPackedId(data.colors[i]));
            }
            return img;
        });
    }

    /** Keeps each vertex as {x, y, z, u, v, nx, ny, nz}. */
    private static final class Recorder implements VertexConsumer {
        final List<float[]> vertices = new ArrayList<>();

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            vertices.add(new float[]{x, y, z, 0, 0, 0, 0, 0});
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            float[] c = vertices.get(vertices.size() - 1);
            c[3] = u;
            c[4] = v;
            return this;
        }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            float[] c = vertices.get(vertices.size() - 1);
            c[5] = x;
            c[6] = y;
            c[7] = z;
            return this;
        }
    }
}
