// Stand-in for the game's CameraRenderState: where the camera is, as renderers see it.
package net.minecraft.client.renderer.state.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

public class CameraRenderState {
    public boolean initialized;
    public Vec3 pos;
    public BlockPos blockPos;
    public Quaternionf orientation;
}
