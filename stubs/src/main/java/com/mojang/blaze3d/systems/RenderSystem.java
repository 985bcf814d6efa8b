// Stand-in for Minecraft's RenderSystem: render state kept in fields (matrices, lights, bound texture and target); no GL.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.vertex.VertexSorting;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.joml.Vector3f;
import org.lwjgl.opengl.GL11;

public class RenderSystem {
    private static Matrix4f projection = new Matrix4f();
    private static VertexSorting sorting = VertexSorting.DISTANCE_TO_ORIGIN;
    private static final Matrix4fStack MODEL_VIEW = new Matrix4fStack(16);
    private static final Matrix4f modelView = new Matrix4f();
    private static final Vector3f[] lights = {new Vector3f(), new Vector3f()};
    private static int texture;
    private static RenderTarget target;

    public static Matrix4f getProjectionMatrix() { return projection; }

    public static VertexSorting getVertexSorting() { return sorting; }

    public static void setProjectionMatrix(Matrix4f m, VertexSorting s) {
        projection = new Matrix4f(m);
        sorting = s;
    }

    public static Matrix4fStack getModelViewStack() { return MODEL_VIEW; }

    public static Matrix4f getModelViewMatrix() { return modelView; }

    public static void applyModelViewMatrix() { modelView.set(MODEL_VIEW); }

    public static void setShaderLights(Vector3f a, Vector3f b) {
        lights[0].set(a);
        lights[1].set(b);
    }

    public static void bindTexture(int id) { texture = id; }

    public static int boundTexture() { return texture; }

    public static void bindWrite(RenderTarget t) { target = t; }

    /** The target drawing goes to, or null before any is bound. */
    public static RenderTarget writeTarget() { return target; }

    public static void clear(int mask, boolean onOsx) {
        // Only the colour bit acts here; depth and any other bits in the mask are ignored.
        if ((mask & GL11.GL_COLOR_BUFFER_BIT) != 0 && target != null) target.clear(onOsx);
    }

    /**
     * Runs r directly, whereas Minecraft's version drops the Fabulous graphics setting to Fancy
     * for the length of the call.
     */
    public static void runAsFancy(Runnable r) { r.run(); }
}
