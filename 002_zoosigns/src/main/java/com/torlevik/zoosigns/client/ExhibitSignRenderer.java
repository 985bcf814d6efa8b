package com.torlevik.zoosigns.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.torlevik.zoosigns.ExhibitSignBlock;
import com.torlevik.zoosigns.ExhibitSignBlockEntity;
import com.torlevik.zoosigns.SignStyles;
import com.torlevik.zoosigns.ZooSigns;

import java.util.Locale;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * Draws an exhibit sign: its board, trim and stand per the look, then a picture (the photo
 * hung on it, or its creature on a backdrop) and the title and text lines.
 */
public class ExhibitSignRenderer implements BlockEntityRenderer<ExhibitSignBlockEntity> {
    /** A plain white block texture, tinted by each quad's colour. */
    public static final ResourceLocation WHITE = ZooSigns.id("block/white");
    /** The margin between the board's edge and what it shows, and between picture and text. */
    private static final float M = 2F / 16, GAP = 0.03F;

    private final Font font;

    public ExhibitSignRenderer(BlockEntityRendererProvider.Context context) {
        font = context.getFont();
    }

    /** One vertex of a quad with all the attributes an entity render type takes. */
    public static void vertex(VertexConsumer buf, PoseStack.Pose p, float x, float y, float z,
                              float u, float v, int colour, int light, float nx, float ny, float nz) {
        buf.addVertex(p, x, y, z).setColor(colour).setUv(u, v).setOverlay(OverlayTexture.NO_OVERLAY)
            .setLight(light).setNormal(p, nx, ny, nz);
    }

    /** A text line's look: one of {@link SignStyles#FONTS} and the block entity's style bits. */
    static Style style(int font, int bits) {
        return Style.EMPTY.withFont(ResourceLocation.withDefaultNamespace(SignStyles.FONTS[font]))
            .withBold((bits & ExhibitSignBlockEntity.BOLD) != 0)
            .withItalic((bits & ExhibitSignBlockEntity.ITALIC) != 0)
            .withUnderlined((bits & ExhibitSignBlockEntity.UNDERLINE) != 0)
            .withStrikethrough((bits & ExhibitSignBlockEntity.STRIKE) != 0)
            .withObfuscated((bits & ExhibitSignBlockEntity.OBFUSCATED) != 0);
    }

    @Override
    public void render(ExhibitSignBlockEntity sign, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light, int overlay) {
        BlockState state = sign.getBlockState();
        if (!(state.getBlock() instanceof ExhibitSignBlock)) return;
        float w = sign.width(), h = sign.height();
        VertexConsumer atlas = buffers.getBuffer(RenderType.entityCutoutNoCull(InventoryMenu.BLOCK_ATLAS));
        TextureAtlasSprite finish = SignBoard.finish(sign);
        pose.pushPose();
        // Block space centred on the block, the board's front turned to face +Z.
        pose.translate(0.5F, 0, 0.5F);
        pose.mulPose(Axis.YP.rotationDegrees(-state.getValue(ExhibitSignBlock.FACING).toYRot()));
        if (state.getValue(ExhibitSignBlock.HANGING)) {
            SignBoard.chains(atlas, pose.last(), w, light);
            pose.translate(0, 13F / 16 - h / 2, SignBoard.T / 2);
        } else if (state.getValue(ExhibitSignBlock.STANDING)) {
            SignBoard.stand(atlas, pose.last(), sign.stand(), w, finish, light);
            if (sign.stand() == 1) {
                // The lectern holds the board tilted back to be read from above.
                pose.translate(0, 12F / 16, 0);
                pose.mulPose(Axis.XP.rotationDegrees(-60));
            } else {
                pose.translate(0, 0.5F + h / 2, SignBoard.T / 2);
            }
        } else {
            // On a wall the board's back lies against the wall behind it.
            pose.translate(0, 0.5F, SignBoard.T - 0.5F);
        }
        SignBoard.board(atlas, pose.last(), sign, w, h, finish, light);
        shown(sign, pose, buffers, w / 2 - M, h / 2 - M, SignBoard.front(sign) + 0.003F, light);
        pose.popPose();
    }

    /** The picture and text inside the board's margin, hx by hy either side of its middle. */
    private void shown(ExhibitSignBlockEntity sign, PoseStack pose, MultiBufferSource buffers,
                       float hx, float hy, float z, int light) {
        // The picture takes 55% of the board beside or above the text, or none of it.
        float sx = -hx + 2 * hx * 0.45F, sy = -hy + 2 * hy * 0.45F;
        float[] pic = switch (sign.picture()) {
            case 0 -> new float[] {-hx, sy, hx, hy};
            case 1 -> new float[] {-hx, -hy, sx, hy};
            case 2 -> new float[] {-sx, -hy, hx, hy};
            default -> null;
        };
        float[] txt = switch (sign.picture()) {
            case 0 -> new float[] {-hx, -hy, hx, sy - GAP};
            case 1 -> new float[] {sx + GAP, -hy, hx, hy};
            case 2 -> new float[] {-hx, -hy, -sx - GAP, hy};
            default -> new float[] {-hx, -hy, hx, hy};
        };

        // Text lines, cased per the words style; the title is drawn a quarter larger.
        Component[] lines = new Component[3];
        String[] said = {sign.shownTitle(), sign.line1(), sign.line2()};
        float total = 11.25F + (sign.divider() == 0 ? 2 : 5);
        for (int i = 0; i < 3; i++) {
            String s = sign.words() == 1 ? said[i].toUpperCase(Locale.ROOT)
                : sign.words() == 2 ? said[i].toLowerCase(Locale.ROOT) : said[i];
            lines[i] = Component.literal(s).setStyle(style(sign.font(), sign.style(i)));
            if (i > 0 && !s.isEmpty()) total += 10;
        }
        // One font pixel in blocks: the text fills its area's height, up to a fortieth of a block.
        float px = Math.min(1F / 40, (txt[3] - txt[1]) / total);
        float top = (txt[1] + txt[3]) / 2 + total * px / 2;

        PoseStack.Pose p = pose.last();
        VertexConsumer atlas = buffers.getBuffer(RenderType.entityCutoutNoCull(InventoryMenu.BLOCK_ATLAS));
        if (pic != null) {
            // A block's backdrop wears its texture; a plain one ("plain:sky") is sky blue.
            String ground = sign.backdrop();
            boolean plain = ground.startsWith("plain:");
            SignBoard.flat(atlas, p, pic[0], pic[1], pic[2], pic[3], z,
                plain ? SignBoard.sprite(WHITE) : SignBoard.block(ground), plain ? 0xFF9CCBEF : -1, light);
        }
        int ink = ExhibitSignBlockEntity.TEXT_COLOURS[sign.colour(0)] | 0xFF000000;
        float mid = (txt[0] + txt[2]) / 2, half = (txt[2] - txt[0]) * 0.4F;
        float rule = top - 11.25F * px - 2.5F * px;
        TextureAtlasSprite white = SignBoard.sprite(WHITE);
        switch (sign.divider()) {
            case 1 -> SignBoard.flat(atlas, p, mid - half, rule - px / 2, mid + half, rule + px / 2, z, white, ink, light);
            case 2 -> {
                SignBoard.flat(atlas, p, mid - half, rule + px / 2, mid + half, rule + px * 1.5F, z, white, ink, light);
                SignBoard.flat(atlas, p, mid - half, rule - px * 1.5F, mid + half, rule - px / 2, z, white, ink, light);
            }
            case 3 -> {
                for (int i = 0; i < 5; i++) {
                    float x0 = mid - half + i * half * 0.44F;
                    SignBoard.flat(atlas, p, x0, rule - px / 2, x0 + half * 0.24F, rule + px / 2, z, white, ink, light);
                }
            }
            default -> {}
        }

        if (pic != null) picture(sign, pose, buffers, pic, z + 0.002F, light);

        float y = top;
        for (int i = 0; i < 3; i++) {
            if (i > 0 && said[i].isEmpty()) continue;
            float k = i == 0 ? 1.25F : 1;
            text(pose, buffers, lines[i], txt[0], txt[2], y, px * k, sign.align(),
                ExhibitSignBlockEntity.TEXT_COLOURS[sign.colour(i)], 0, z, light);
            y -= (i == 0 ? 11.25F + (sign.divider() == 0 ? 2 : 5) : 10) * px;
        }
        // The conservation status sits in the top right corner on a dark tag.
        if (sign.status() > 0) {
            text(pose, buffers, Component.literal(ExhibitSignBlockEntity.STATUSES[sign.status()]),
                -hx, hx, hy, Math.min(px, 1F / 64), 2, 0xFFFFFFFF, 0xC0202020, z + 0.004F, light);
        }
    }

    /** The photo on the sign, else its creature, fitted into the area keeping its shape. */
    private static void picture(ExhibitSignBlockEntity sign, PoseStack pose, MultiBufferSource buffers,
                                float[] area, float z, int light) {
        PhotoCache.Shown shown = sign.showsPhoto() ? PhotoCache.get(sign.photo(), sign.outline())
            : sign.mob().contains("id") ? SignPictures.creature(sign.mob(),
                ExhibitSignBlockEntity.TURNS[sign.turn()], sign.zoom(), sign.outline()) : null;
        if (shown == null) return;
        float rw = area[2] - area[0], rh = area[3] - area[1];
        float aspect = shown.width() / (float) shown.height();
        float pw = rw / rh > aspect ? rh * aspect : rw, ph = rw / rh > aspect ? rh : rw / aspect;
        float cx = (area[0] + area[2]) / 2, cy = (area[1] + area[3]) / 2;
        VertexConsumer buf = buffers.getBuffer(RenderType.entityCutoutNoCull(shown.texture()));
        PoseStack.Pose p = pose.last();
        vertex(buf, p, cx - pw / 2, cy - ph / 2, z, 0, 1, -1, light, 0, 0, 1);
        vertex(buf, p, cx + pw / 2, cy - ph / 2, z, 1, 1, -1, light, 0, 0, 1);
        vertex(buf, p, cx + pw / 2, cy + ph / 2, z, 1, 0, -1, light, 0, 0, 1);
        vertex(buf, p, cx - pw / 2, cy + ph / 2, z, 0, 0, -1, light, 0, 0, 1);
    }

    /**
     * One line with its top at y, aligned per {@link SignStyles#ALIGNS} between x0 and x1,
     * shrunk to fit that width.
     */
    private void text(PoseStack pose, MultiBufferSource buffers, Component line, float x0, float x1,
                      float y, float px, int align, int colour, int background, float z, int light) {
        int width = font.width(line);
        if (width == 0) return;
        px = Math.min(px, (x1 - x0) / width);
        float x = align == 1 ? x0 : align == 2 ? x1 - width * px : (x0 + x1 - width * px) / 2;
        pose.pushPose();
        pose.translate(x, y, z);
        // Font y runs down the board.
        pose.scale(px, -px, px);
        font.drawInBatch(line, 0, 0, colour, false, pose.last().pose(), buffers,
            Font.DisplayMode.POLYGON_OFFSET, background, light);
        pose.popPose();
    }

    /** Boards reach past their own block, up to 3 wide and 2 tall. */
    @Override
    public AABB getRenderBoundingBox(ExhibitSignBlockEntity sign) {
        return new AABB(sign.getBlockPos()).inflate(2);
    }
}
