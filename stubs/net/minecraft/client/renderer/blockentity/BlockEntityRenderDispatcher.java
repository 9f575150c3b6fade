// Stand-in for the game's BlockEntityRenderDispatcher: of the stand-in's block entities, only the enchanting table has a renderer.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Map;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class BlockEntityRenderDispatcher {
    private final Map<Identifier, BlockEntityRenderer> renderers;

    public BlockEntityRenderDispatcher(TextureAtlas blocks) {
        renderers = Map.of(Identifier.fromNamespaceAndPath("minecraft", "enchanting_table"), new EnchantTableRenderer(blocks));
    }

    /** The renderer of the block entity's type, or null. */
    public BlockEntityRenderer getRenderer(BlockEntity be) {
        return renderers.get(be.getType());
    }

    /** The state to draw from, or null when nothing draws this block entity; no block is ever being broken here. */
    public BlockEntityRenderState tryExtractRenderState(BlockEntity be, float partialTick, Object crumblingOverlay, boolean offScreen) {
        if (getRenderer(be) == null) return null;
        BlockEntityRenderState state = new BlockEntityRenderState();
        state.blockPos = be.getBlockPos();
        state.blockState = be.getBlockState();
        state.blockEntityType = be.getType();
        return state;
    }

    public void submit(BlockEntityRenderState state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
        renderers.get(state.blockEntityType).submit(state, pose, collector, camera);
    }
}
