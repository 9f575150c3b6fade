package com.dalvidex.pos2obj.export.special;

import com.mojang.blaze3d.vertex.PoseStack;
import com.dalvidex.pos2obj.export.MeshBuilder;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

/**
 * Generic block-entity exporter: extracts the block entity's render state and submits it to a capturing queue
 * that writes the geometry into the {@link MeshBuilder}. Returns whether anything was captured.
 */
public final class BerCaptureExporter {
    private BerCaptureExporter() {}

    public static boolean export(MeshBuilder mesh, Minecraft mc, BlockPos pos, BlockEntity be,
                                 double bx, double by, double bz, List<String> warnings) {
        BlockEntityRenderDispatcher manager = mc.getBlockEntityRenderDispatcher();
        try {
            var ber = manager.getRenderer(be);
            if (ber == null) return false;
            boolean offScreen = ber.shouldRenderOffScreen();
            BlockEntityRenderState blockEntityState = manager.tryExtractRenderState(be, 0f, null, offScreen);
            if (blockEntityState == null) return false;
            PoseStack pose = new PoseStack();
            pose.translate(bx, by, bz); // block cell
            CaptureQueue queue = new CaptureQueue(mesh, mc, warnings);
            manager.submit(blockEntityState, pose, queue, dummyCamera(pos));
            return queue.captured > 0;
        } catch (Exception e) {
            warnings.add("BER capture failed @ " + pos.toShortString() + " (" + be.getType() + "): " + e);
            return false;
        }
    }

    /** Placeholder camera slightly above and in front of the block. */
    static CameraRenderState dummyCamera(BlockPos pos) {
        CameraRenderState cam = new CameraRenderState();
        cam.initialized = true;
        cam.pos = new Vec3(pos.getX() + 0.5, pos.getY() + 1.5, pos.getZ() + 4.0);
        cam.blockPos = BlockPos.containing(cam.pos);
        cam.orientation = new Quaternionf(); // identity, not null
        return cam;
    }
}
