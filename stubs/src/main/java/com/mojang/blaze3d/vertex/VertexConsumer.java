// Stand-in for Minecraft's VertexConsumer: the per-vertex builder calls; helpers transform by a pose.
package com.mojang.blaze3d.vertex;

import net.minecraft.client.renderer.block.model.BakedQuad;

import org.joml.Vector3f;

public interface VertexConsumer {
    VertexConsumer addVertex(float x, float y, float z);

    VertexConsumer setColor(int r, int g, int b, int a);

    VertexConsumer setUv(float u, float v);

    VertexConsumer setUv1(int u, int v);

    VertexConsumer setUv2(int u, int v);

    VertexConsumer setNormal(float x, float y, float z);

    default void addVertex(float x, float y, float z, int color, float u, float v, int overlay, int light,
                           float nx, float ny, float nz) {
        addVertex(x, y, z).setColor(color).setUv(u, v).setOverlay(overlay).setLight(light).setNormal(nx, ny, nz);
    }

    default VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
        Vector3f v = pose.pose().transformPosition(new Vector3f(x, y, z));
        return addVertex(v.x, v.y, v.z);
    }

    default VertexConsumer setColor(int argb) {
        return setColor(argb >> 16 & 0xFF, argb >> 8 & 0xFF, argb & 0xFF, argb >>> 24);
    }

    default VertexConsumer setOverlay(int overlay) { return setUv1(overlay & 0xFFFF, overlay >> 16 & 0xFFFF); }

    default VertexConsumer setLight(int light) { return setUv2(light & 0xFFFF, light >> 16 & 0xFFFF); }

    default VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) {
        Vector3f n = pose.normal().transform(new Vector3f(x, y, z)).normalize();
        return setNormal(n.x, n.y, n.z);
    }

    /** A baked quad's four corners through the pose, its colour multiplied by r, g, b and a. */
    default void putBulkData(PoseStack.Pose pose, BakedQuad quad, float r, float g, float b, float a, int light, int overlay) {
        // Each corner's stored colour is multiplied by r, g, b and a here, whereas Minecraft's
        // overload with this signature ignores the quad's own colours and uses r, g, b and a
        // alone.
        int[] d = quad.getVertices();
        int step = d.length / 4;
        Vector3f n = pose.normal().transform(new Vector3f(quad.getDirection().getStepX(),
            quad.getDirection().getStepY(), quad.getDirection().getStepZ()));
        for (int i = 0; i < 4; i++) {
            int o = i * step, c = d[o + 3];
            Vector3f p = pose.pose().transformPosition(new Vector3f(Float.intBitsToFloat(d[o]),
                Float.intBitsToFloat(d[o + 1]), Float.intBitsToFloat(d[o + 2])));
            // Quad colours are packed ABGR, red in the low byte.
            int argb = (int) ((c >>> 24) * a) << 24 | (int) ((c & 0xFF) * r) << 16
                | (int) ((c >> 8 & 0xFF) * g) << 8 | (int) ((c >> 16 & 0xFF) * b);
            addVertex(p.x, p.y, p.z, argb, Float.intBitsToFloat(d[o + 4]), Float.intBitsToFloat(d[o + 5]),
                overlay, light, n.x, n.y, n.z);
        }
    }
}
