package com.torlevik.natureworkshop.rock;

/**
 * What a made rock is and how much room it takes. A rock stands on its base at (x, y, z), in
 * block pixels, and is {@code size} pixels across; its shape stretches that into a box, turned
 * by its yaw.
 */
public final class RockShapes {
    private RockShapes() {}

    /** One placed rock: the centre of its base in block pixels, its size, yaw in degrees, shape and stone id. */
    public record Rock(float x, float y, float z, int size, float yaw, int shape, String stone) {}

    /** The shapes, by index; each names its translation key. */
    public static final String[] NAMES = {"boulder", "slab", "pillar", "ridge"};

    /** Width, height and depth of each shape, as parts of the rock's size. */
    private static final float[][] PROPORTIONS = {{1F, 0.8F, 1F}, {1.2F, 0.4F, 1F}, {0.7F, 1.4F, 0.7F}, {1.5F, 0.6F, 0.7F}};

    /** Half width, height and half depth of a rock, in pixels, before it is turned. */
    public static float[] extent(Rock rock) {
        float[] p = PROPORTIONS[Math.floorMod(rock.shape(), NAMES.length)];
        return new float[] {rock.size() * p[0] / 2F, rock.size() * p[1], rock.size() * p[2] / 2F};
    }

    /** The rock's box once turned: {minX, minZ, maxX, maxZ, minY, maxY} in block pixels. */
    public static float[] bounds(Rock rock) {
        float[] e = extent(rock);
        double a = Math.toRadians(rock.yaw());
        float cos = (float) Math.abs(Math.cos(a)), sin = (float) Math.abs(Math.sin(a));
        float ex = cos * e[0] + sin * e[2], ez = sin * e[0] + cos * e[2];
        return new float[] {rock.x() - ex, rock.z() - ez, rock.x() + ex, rock.z() + ez, rock.y(), rock.y() + e[1]};
    }
}
