// Stand-in for Minecraft's Mth: the maths helpers the code calls.
package net.minecraft.util;

import net.minecraft.core.Vec3i;

public class Mth {
    public static final float DEG_TO_RAD = (float) (Math.PI / 180);

    /**
     * Uses exact Math.sin, unlike Minecraft's Mth.sin, which reads a precomputed lookup table, so
     * the results can differ slightly.
     */
    public static float sin(float v) {
        return (float) Math.sin(v);
    }

    public static float cos(float v) {
        return (float) Math.cos(v);
    }

    public static int floor(double v) {
        return (int) Math.floor(v);
    }

    public static int ceil(double v) {
        return (int) Math.ceil(v);
    }

    public static int clamp(int v, int min, int max) {
        return Math.min(Math.max(v, min), max);
    }

    public static float clamp(float v, float min, float max) {
        return v < min ? min : Math.min(v, max);
    }

    public static float lerp(float t, float a, float b) {
        return a + t * (b - a);
    }

    public static double lerp(double t, double a, double b) {
        return a + t * (b - a);
    }

    /** A fixed, well-mixed number for a block position. */
    public static long getSeed(int x, int y, int z) {
        // This mixing differs from Minecraft's getSeed, so the seeds it gives will not match the
        // game's.
        long h = x * 0x9E3779B97F4A7C15L ^ y * 0xC2B2AE3D27D4EB4FL ^ z * 0x165667B19E3779F9L;
        h = (h ^ h >>> 33) * 0xFF51AFD7ED558CCDL;
        return h ^ h >>> 33;
    }

    public static long getSeed(Vec3i pos) {
        return getSeed(pos.getX(), pos.getY(), pos.getZ());
    }
}
