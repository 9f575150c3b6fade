// Stand-in for the game's EnchantTableRenderer: the book floating over the table, open, on the sprite entity/enchanting_table_book.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.Identifier;

import org.joml.Quaternionf;

/**
 * Draws the book at one fixed pose, tilted, at full brightness, ignoring the state and camera; the
 * game's renderer turns, bobs and opens it over time.
 */
public final class EnchantTableRenderer implements BlockEntityRenderer {
    private static final ModelPart BOOK = new ModelPart(List.of(
            new ModelPart.Cube(-6, -5, -0.5f, 0, 5, 0, 0, 0, 64, 32),    // left cover
            new ModelPart.Cube(0, -5, -0.5f, 6, 5, 0, 16, 0, 64, 32),    // right cover
            new ModelPart.Cube(-5, -4, 0, 5, 4, 1, 0, 10, 64, 32)));     // pages

    private final TextureAtlasSprite sprite;

    public EnchantTableRenderer(TextureAtlas blocks) {
        this.sprite = blocks.getSprite(Identifier.fromNamespaceAndPath("minecraft", "entity/enchanting_table_book"));
    }

    @Override
    public void submit(BlockEntityRenderState state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
        pose.pushPose();
        pose.translate(0.5, 1.0, 0.5);
        pose.mulPose(new Quaternionf().rotateX((float) Math.toRadians(-70)));
        collector.submitModelPart(BOOK, pose, RenderType.entityCutout(TextureAtlas.LOCATION_BLOCKS), 0xF000F0, 0, sprite);
        pose.popPose();
    }
}
