// Stand-in for Minecraft: the GUI transform stack (translation and scale, which is all the GUI uses).
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

public class PoseStack {
    /** x offset, y offset, x scale, y scale. */
    private final Deque<float[]> poses = new ArrayDeque<>();

    public PoseStack() {
        poses.push(new float[] {0.0F, 0.0F, 1.0F, 1.0F});
    }

    public void pushPose() {
        poses.push(poses.peek().clone());
    }

    public void popPose() {
        if (poses.size() == 1) {
            throw new IllegalStateException("Pose stack underflow");
        }
        poses.pop();
    }

    /**
     * z is ignored here and in scale; Minecraft's PoseStack applies it.
     */
    public void translate(float x, float y, float z) {
        float[] pose = poses.peek();
        pose[0] += x * pose[2];
        pose[1] += y * pose[3];
    }

    public void scale(float x, float y, float z) {
        float[] pose = poses.peek();
        pose[2] *= x;
        pose[3] *= y;
    }

    /** Stand-in helper: a local x in GUI coordinates. */
    public float guiX(float x) {
        return poses.peek()[0] + x * poses.peek()[2];
    }

    /** Stand-in helper: a local y in GUI coordinates. */
    public float guiY(float y) {
        return poses.peek()[1] + y * poses.peek()[3];
    }
}
