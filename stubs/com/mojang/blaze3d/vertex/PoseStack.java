// Stand-in for the game's PoseStack: a stack of position and normal matrices.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionfc;

public final class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() {
        poses.addLast(new Pose(new Matrix4f(), new Matrix3f()));
    }

    public Pose last() { return poses.getLast(); }

    public void pushPose() {
        poses.addLast(new Pose(new Matrix4f(last().pose()), new Matrix3f(last().normal())));
    }

    public void popPose() { poses.removeLast(); }

    public void translate(double x, double y, double z) {
        last().pose().translate((float) x, (float) y, (float) z);
    }

    public void mulPose(Quaternionfc rotation) {
        last().pose().rotate(rotation);
        last().normal().rotate(rotation);
    }

    public record Pose(Matrix4f pose, Matrix3f normal) {}
}
