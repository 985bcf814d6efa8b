// Stand-in for Minecraft's LevelRenderer: only the line box helper.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.world.phys.AABB;

/**
 * Each of the four loop passes emits one edge along each axis, giving twelve lines and 24
 * vertices, all sharing one packed ARGB colour.
 */
public class LevelRenderer {
    /** The twelve edges of a box as line pairs, each with its direction as normal. */
    public static void renderLineBox(PoseStack pose, VertexConsumer out, AABB box, float r, float g, float b, float a) {
        double[] x = {box.minX, box.maxX}, y = {box.minY, box.maxY}, z = {box.minZ, box.maxZ};
        int c = (int) (a * 255) << 24 | (int) (r * 255) << 16 | (int) (g * 255) << 8 | (int) (b * 255);
        PoseStack.Pose p = pose.last();
        for (int i = 0; i < 2; i++)
            for (int j = 0; j < 2; j++) {
                line(out, p, x[0], y[i], z[j], x[1], y[i], z[j], c, 1, 0, 0);
                line(out, p, x[i], y[0], z[j], x[i], y[1], z[j], c, 0, 1, 0);
                line(out, p, x[i], y[j], z[0], x[i], y[j], z[1], c, 0, 0, 1);
            }
    }

    private static void line(VertexConsumer out, PoseStack.Pose p, double x0, double y0, double z0,
                             double x1, double y1, double z1, int c, float nx, float ny, float nz) {
        out.addVertex(p, (float) x0, (float) y0, (float) z0).setColor(c).setNormal(p, nx, ny, nz);
        out.addVertex(p, (float) x1, (float) y1, (float) z1).setColor(c).setNormal(p, nx, ny, nz);
    }
}
