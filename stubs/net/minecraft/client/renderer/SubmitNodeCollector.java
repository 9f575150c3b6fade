// Stand-in for the game's SubmitNodeCollector: what renderers hand their geometry to, to be drawn later.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public interface SubmitNodeCollector {
    /** The collector for submissions drawn after (higher order) or before the plain ones. */
    SubmitNodeCollector order(int order);

    /** @param sprite the sprite the model's UVs lie in, or null for the render type's own texture */
    <S> void submitModel(Model<? super S> model, S state, PoseStack pose, RenderType type, int light, int overlay,
                         int tintColor, TextureAtlasSprite sprite);

    void submitModelPart(ModelPart part, PoseStack pose, RenderType type, int light, int overlay, TextureAtlasSprite sprite);

    void submitCustomGeometry(PoseStack pose, RenderType type, CustomGeometryRenderer renderer);

    @FunctionalInterface
    interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer buffer);
    }
}
