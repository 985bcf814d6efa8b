/*
 * Turns boxes given in pixel coordinates into baked quads for a block model. box walks the six
 * directions and passes each face not listed in skip to face. face picks that face's four corners
 * and packs each one as eight ints, with the position scaled down by 16, the UVs mapped into the
 * sprite, and a packed normal. uv chooses each corner's texture coordinates, either by a plain
 * per-face projection or so that v runs along a given grain axis.
 */
package com.torlevik.natureworkshop.perch.client;

import java.util.Arrays;
import java.util.List;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;

import org.jetbrains.annotations.Nullable;

/**
 * Builds {@link BakedQuad}s from explicit corners given in pixel units (0..16).
 */
final class QuadKit {
    private QuadKit() {
    }

    /**
     * The faces of a box, minus any listed in {@code skip}. With a grain axis given, faces along
     * the grain take their UVs from it.
     */
    static void box(List<BakedQuad> out, float x0, float y0, float z0, float x1, float y1,
                    float z1, TextureAtlasSprite sprite, int tint, int colour,
                    @Nullable Direction.Axis along, Direction... skip) {
        // Faces are emitted in Direction.values() order, and listing all six in skip adds nothing.
        for (Direction face : Direction.values()) {
            if (!Arrays.asList(skip).contains(face)) {
                out.add(face(face, x0, y0, z0, x1, y1, z1, sprite, tint, colour, along));
            }
        }
    }

    static BakedQuad face(Direction side, float x0, float y0, float z0, float x1, float y1,
                          float z1, TextureAtlasSprite sprite, int tint, int colour,
                          @Nullable Direction.Axis along) {
        // Corners run counter-clockwise as seen from outside the face, starting top-left on the
        // side faces; the default arm covers DOWN.
        float[][] points = switch (side) {
            case NORTH -> new float[][]{{x1, y1, z0}, {x1, y0, z0}, {x0, y0, z0}, {x0, y1, z0}};
            case SOUTH -> new float[][]{{x0, y1, z1}, {x0, y0, z1}, {x1, y0, z1}, {x1, y1, z1}};
            case WEST -> new float[][]{{x0, y1, z0}, {x0, y0, z0}, {x0, y0, z1}, {x0, y1, z1}};
            case EAST -> new float[][]{{x1, y1, z1}, {x1, y0, z1}, {x1, y0, z0}, {x1, y1, z0}};
            case UP -> new float[][]{{x0, y1, z0}, {x0, y1, z1}, {x1, y1, z1}, {x1, y1, z0}};
            default -> new float[][]{{x0, y0, z1}, {x0, y0, z0}, {x1, y0, z0}, {x1, y0, z1}};
        };

        // Each vertex takes eight ints: position x, y and z as float bits, then colour, u, v,
        // packed light and packed normal.
        int[] data = new int[8 * 4];
        int light = 0;
        // Normal components are signed bytes, so UP packs 127 into the second byte and DOWN packs
        // -127, which masks to 0x81.
        int normal = (side.getStepX() * 127 & 0xFF)
                | ((side.getStepY() * 127 & 0xFF) << 8)
                | ((side.getStepZ() * 127 & 0xFF) << 16);
        for (int i = 0; i < 4; i++) {
            float[] uv = uv(side, points[i], along);
            data[i * 8] = Float.floatToRawIntBits(points[i][0] / 16F);
            data[i * 8 + 1] = Float.floatToRawIntBits(points[i][1] / 16F);
            data[i * 8 + 2] = Float.floatToRawIntBits(points[i][2] / 16F);
            data[i * 8 + 3] = colour;
            // Pixel UVs, clamped to 0..16, map linearly into the sprite's atlas range: with u0 0.5
            // and u1 0.5625, a u of 8 lands at 0.53125.
            data[i * 8 + 4] = Float.floatToRawIntBits(
                    sprite.getU0() + (sprite.getU1() - sprite.getU0()) * clamp(uv[0]) / 16F);
            data[i * 8 + 5] = Float.floatToRawIntBits(
                    sprite.getV0() + (sprite.getV1() - sprite.getV0()) * clamp(uv[1]) / 16F);
            data[i * 8 + 6] = light;
            data[i * 8 + 7] = normal;
        }
        return new BakedQuad(data, tint, side, sprite, true);
    }

    private static float clamp(float px) {
        return Math.max(0F, Math.min(16F, px));
    }

    private static float[] uv(Direction face, float[] p, @Nullable Direction.Axis along) {
        float u;
        float v;
        float x = p[0];
        float y = p[1];
        float z = p[2];
        // Faces whose own axis equals the grain fall through to the plain projection. With grain X
        // on the UP face, v becomes x and u becomes z, a quarter turn from the plain {x, z}.
        if (along != null && along != face.getAxis()) {
            // Grain runs along one axis: v follows it, u runs across it
            v = along == Direction.Axis.X ? x : (along == Direction.Axis.Y ? 16F - y : z);
            u = switch (face.getAxis()) {
                case X -> along == Direction.Axis.Y ? z : 16F - y;
                case Y -> along == Direction.Axis.X ? z : x;
                default -> along == Direction.Axis.Y ? x : 16F - y;
            };
        } else {
            // No grain, or a face across the grain: plain per-face projection
            float[] uvs = switch (face) {
                case NORTH -> new float[]{16F - x, 16F - y};
                case SOUTH -> new float[]{x, 16F - y};
                case WEST -> new float[]{z, 16F - y};
                case EAST -> new float[]{16F - z, 16F - y};
                case UP -> new float[]{x, z};
                default -> new float[]{x, 16F - z};
            };
            u = uvs[0];
            v = uvs[1];
        }
        return new float[]{u, v};
    }
}
