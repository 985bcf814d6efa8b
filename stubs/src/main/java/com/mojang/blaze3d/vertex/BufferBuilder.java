// Stand-in for Minecraft's BufferBuilder: keeps the vertices; draw() fills each quad flat-coloured into the bound render target.
package com.mojang.blaze3d.vertex;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;

import org.joml.Matrix4f;
import org.joml.Vector4f;

public class BufferBuilder implements VertexConsumer {
    private float[] data = new float[64];
    private int count;

    /** Position x, y, z and the colour as ARGB bits, per vertex. */
    private static final int STRIDE = 4;

    public int vertices() { return count; }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        if ((count + 1) * STRIDE > data.length) data = java.util.Arrays.copyOf(data, data.length * 2);
        int o = count++ * STRIDE;
        data[o] = x;
        data[o + 1] = y;
        data[o + 2] = z;
        data[o + 3] = Float.intBitsToFloat(-1);
        return this;
    }

    @Override
    public VertexConsumer setColor(int r, int g, int b, int a) {
        data[(count - 1) * STRIDE + 3] = Float.intBitsToFloat(a << 24 | r << 16 | g << 8 | b);
        return this;
    }

    /**
     * UV, overlay, light and normal are dropped here, unlike Minecraft's BufferBuilder, which
     * writes them into each vertex for formats that hold them.
     */
    @Override public VertexConsumer setUv(float u, float v) { return this; }
    @Override public VertexConsumer setUv1(int u, int v) { return this; }
    @Override public VertexConsumer setUv2(int u, int v) { return this; }
    @Override public VertexConsumer setNormal(float x, float y, float z) { return this; }

    /** Fills the quads through the projection and model view into the bound target, no texture, no depth. */
    public void draw() {
        RenderTarget t = RenderSystem.writeTarget();
        if (t == null) return;
        Matrix4f m = new Matrix4f(RenderSystem.getProjectionMatrix()).mul(RenderSystem.getModelViewMatrix());
        float[][] s = new float[4][];
        quads:
        for (int q = 0; q + 3 < count; q += 4) {
            for (int i = 0; i < 4; i++) {
                int o = (q + i) * STRIDE;
                Vector4f v = m.transform(new Vector4f(data[o], data[o + 1], data[o + 2], 1));
                if (v.w <= 0) continue quads;
                s[i] = new float[] {(v.x / v.w + 1) / 2 * t.width, (1 - v.y / v.w) / 2 * t.height};
            }
            int argb = Float.floatToRawIntBits(data[q * STRIDE + 3]);
            if (argb >>> 24 == 0) continue;
            int abgr = argb & 0xFF00FF00 | (argb & 0xFF) << 16 | argb >> 16 & 0xFF;
            triangle(t, s[0], s[1], s[2], abgr);
            triangle(t, s[0], s[2], s[3], abgr);
        }
    }

    private static void triangle(RenderTarget t, float[] a, float[] b, float[] c, int colour) {
        float area = (b[0] - a[0]) * (c[1] - a[1]) - (b[1] - a[1]) * (c[0] - a[0]);
        if (area == 0) return;
        int x0 = Math.max(0, (int) Math.floor(Math.min(a[0], Math.min(b[0], c[0]))));
        int x1 = Math.min(t.width - 1, (int) Math.ceil(Math.max(a[0], Math.max(b[0], c[0]))));
        int y0 = Math.max(0, (int) Math.floor(Math.min(a[1], Math.min(b[1], c[1]))));
        int y1 = Math.min(t.height - 1, (int) Math.ceil(Math.max(a[1], Math.max(b[1], c[1]))));
        for (int y = y0; y <= y1; y++)
            for (int x = x0; x <= x1; x++) {
                float px = x + 0.5F, py = y + 0.5F;
                // Pixel centres on the inner side of all three edges, for either winding.
                float e0 = edge(a, b, px, py) / area, e1 = edge(b, c, px, py) / area, e2 = edge(c, a, px, py) / area;
                if (e0 >= 0 && e1 >= 0 && e2 >= 0) t.setPixel(x, y, colour);
            }
    }

    private static float edge(float[] a, float[] b, float x, float y) {
        return (b[0] - a[0]) * (y - a[1]) - (b[1] - a[1]) * (x - a[0]);
    }
}
