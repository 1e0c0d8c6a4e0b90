// Stand-in for Minecraft's PoseStack: only the translation, which is all the mod moves.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

public class PoseStack {
    private final Deque<float[]> poses = new ArrayDeque<>();
    private float[] pose = new float[3];

    public void pushPose() { poses.push(pose.clone()); }
    public void popPose() { pose = poses.pop(); }

    public void translate(float x, float y, float z) {
        pose[0] += x;
        pose[1] += y;
        pose[2] += z;
    }

    public float z() { return pose[2]; }
}
