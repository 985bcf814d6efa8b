package com.torlevik.zoosigns.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.torlevik.zoosigns.ExhibitSignBlockEntity;
import com.torlevik.zoosigns.SignStyles;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.client.model.data.ModelData;

/**
 * The wooden (or stone, or metal) part of a sign: board, trim, stand and chains, built from
 * boxes textured with block-atlas sprites. Sizes are in blocks.
 */
public final class SignBoard {
    private SignBoard() {}

    /** Board thickness. */
    static final float T = 1.5F / 16;
    /** How far notches and the raised panel sit in from the board's edge. */
    private static final float C = 2F / 16;
    private static final float[] FRONT = {0, 0, 1}, BACK = {0, 0, -1}, UP = {0, 1, 0},
        DOWN = {0, -1, 0}, LEFT = {-1, 0, 0}, RIGHT = {1, 0, 0};

    /** A texture's sprite on the block atlas, such as {@link ExhibitSignRenderer#WHITE}. */
    public static TextureAtlasSprite sprite(ResourceLocation texture) {
        return Minecraft.getInstance().getTextureAtlas(InventoryMenu.BLOCK_ATLAS).apply(texture);
    }

    /** The sprite of a block's model, by block id; the white sprite for an unknown id. */
    static TextureAtlasSprite block(String id) {
        ResourceLocation key = ResourceLocation.tryParse(id);
        Block block = key == null ? null : BuiltInRegistries.BLOCK.getOptional(key).orElse(null);
        return block == null ? sprite(ExhibitSignRenderer.WHITE) : Minecraft.getInstance()
            .getBlockRenderer().getBlockModel(block.defaultBlockState()).getParticleIcon(ModelData.EMPTY);
    }

    /** The board's face: the sign's own finish block when it has one, else its finish. */
    static TextureAtlasSprite finish(ExhibitSignBlockEntity sign) {
        return block(sign.finishBlock().isEmpty()
            ? SignStyles.FINISHES[sign.finish()] : sign.finishBlock());
    }

    /** Where the board's front lies, in board space: the raised panel stands out of it. */
    static float front(ExhibitSignBlockEntity sign) {
        return sign.shape() == 3 ? 1F / 32 : 0;
    }

    /**
     * The board, w by h, centred on the origin with its front at z 0 facing +Z, in the sign's
     * shape, then its trim.
     */
    static void board(VertexConsumer buf, PoseStack.Pose p, ExhibitSignBlockEntity sign,
                      float w, float h, TextureAtlasSprite finish, int light) {
        float x = w / 2, y = h / 2;
        if (sign.shape() == 1) {
            box(buf, p, -x + C, -y, -T, x - C, y, 0, finish, -1, light);
            box(buf, p, -x, -y + C, -T, x, y - C, 0, finish, -1, light);
        } else {
            box(buf, p, -x, -y, -T, x, y, 0, finish, -1, light);
            if (sign.shape() == 2) box(buf, p, -x / 2, y, -T, x / 2, y + 3F / 16, 0, finish, -1, light);
            // The panel is a shade darker than the board around it.
            if (sign.shape() == 3) box(buf, p, -x + C, -y + C, 0, x - C, y - C, 1F / 32, finish, 0xFFD0D0D0, light);
        }
        String trim = SignStyles.TRIMS[sign.trim()];
        if (trim.isEmpty()) return;
        // Four bars a pixel wide, standing just proud of the board on every side.
        TextureAtlasSprite s = block(trim);
        float e = 1F / 16, d = 0.004F, f = 1F / 32 + d;
        box(buf, p, -x - d, y - e, -T - d, x + d, y + d, f, s, -1, light);
        box(buf, p, -x - d, -y - d, -T - d, x + d, -y + e, f, s, -1, light);
        box(buf, p, -x - d, -y, -T - d, -x + e, y, f, s, -1, light);
        box(buf, p, x - e, -y, -T - d, x + d, y, f, s, -1, light);
    }

    /** A standing sign's support, in block space, as {@link SignStyles#STANDS} names them. */
    static void stand(VertexConsumer buf, PoseStack.Pose p, int stand, float w,
                      TextureAtlasSprite finish, int light) {
        float r = 0.75F / 16;
        switch (stand) {
            case 1 -> box(buf, p, -r, 0, -r, r, 10F / 16, r, finish, -1, light);
            case 2 -> {
                float at = w / 2 - 3F / 16;
                box(buf, p, -at - r, 0, -r, -at + r, 0.5F, r, finish, -1, light);
                box(buf, p, at - r, 0, -r, at + r, 0.5F, r, finish, -1, light);
            }
            case 3 -> box(buf, p, -w * 0.45F, 0, -3F / 16, w * 0.45F, 0.5F, 3F / 16, finish, -1, light);
            default -> box(buf, p, -r, 0, -r, r, 0.5F, r, finish, -1, light);
        }
    }

    /** A hanging sign's two chains, from its top at 13/16 up to the block above. */
    static void chains(VertexConsumer buf, PoseStack.Pose p, float w, int light) {
        TextureAtlasSprite chain = block("minecraft:chain");
        float at = w / 2 - 3F / 16, r = 0.5F / 16;
        box(buf, p, -at - r, 13F / 16, -r, -at + r, 1, r, chain, -1, light);
        box(buf, p, at - r, 13F / 16, -r, at + r, 1, r, chain, -1, light);
    }

    /** A box with every face textured, tiled a block at a time. */
    static void box(VertexConsumer buf, PoseStack.Pose p, float x0, float y0, float z0,
                    float x1, float y1, float z1, TextureAtlasSprite s, int colour, int light) {
        float w = x1 - x0, h = y1 - y0, d = z1 - z0;
        face(buf, p, new float[] {x0, y0, z1}, 0, w, 1, h, FRONT, s, colour, light);
        face(buf, p, new float[] {x0, y0, z0}, 0, w, 1, h, BACK, s, colour, light);
        face(buf, p, new float[] {x0, y1, z0}, 0, w, 2, d, UP, s, colour, light);
        face(buf, p, new float[] {x0, y0, z0}, 0, w, 2, d, DOWN, s, colour, light);
        face(buf, p, new float[] {x0, y0, z0}, 2, d, 1, h, LEFT, s, colour, light);
        face(buf, p, new float[] {x1, y0, z0}, 2, d, 1, h, RIGHT, s, colour, light);
    }

    /** A flat rectangle facing +Z at depth z. */
    static void flat(VertexConsumer buf, PoseStack.Pose p, float x0, float y0, float x1, float y1,
                     float z, TextureAtlasSprite s, int colour, int light) {
        face(buf, p, new float[] {x0, y0, z}, 0, x1 - x0, 1, y1 - y0, FRONT, s, colour, light);
    }

    /**
     * A face from corner o, a long along axis ai and b long along axis bi, cut into cells of at
     * most a block so the sprite repeats instead of stretching; a part cell takes part of it.
     */
    private static void face(VertexConsumer buf, PoseStack.Pose p, float[] o, int ai, float a,
                             int bi, float b, float[] n, TextureAtlasSprite s, int colour, int light) {
        float du = s.getU1() - s.getU0(), dv = s.getV1() - s.getV0();
        for (float i = 0; i < a; i++) for (float j = 0; j < b; j++) {
            float ea = Math.min(a, i + 1), eb = Math.min(b, j + 1);
            // Along y the texture runs top down, so upright faces show it the right way up.
            float u1 = s.getU0() + du * (ea - i);
            float v0 = bi == 1 ? s.getV1() : s.getV0(), v1 = bi == 1 ? v0 - dv * (eb - j) : v0 + dv * (eb - j);
            corner(buf, p, o, ai, i, bi, j, s.getU0(), v0, colour, light, n);
            corner(buf, p, o, ai, i, bi, eb, s.getU0(), v1, colour, light, n);
            corner(buf, p, o, ai, ea, bi, eb, u1, v1, colour, light, n);
            corner(buf, p, o, ai, ea, bi, j, u1, v0, colour, light, n);
        }
    }

    private static void corner(VertexConsumer buf, PoseStack.Pose p, float[] o, int ai, float a,
                               int bi, float b, float u, float v, int colour, int light, float[] n) {
        float[] c = o.clone();
        c[ai] += a;
        c[bi] += b;
        ExhibitSignRenderer.vertex(buf, p, c[0], c[1], c[2], u, v, colour, light, n[0], n[1], n[2]);
    }
}
