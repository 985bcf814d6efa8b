// Stand-in for Minecraft's GuiGraphics: draws nothing; keeps the pose and the text it was asked to draw.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

/**
 * Only text is recorded: every drawString overload ends in the String one, which appends to texts,
 * and renderTooltip appends each line, while fills, blits, items and scissor do nothing.
 */
public class GuiGraphics {
    private final PoseStack pose = new PoseStack();
    private final MultiBufferSource.BufferSource buffers;
    /** Every string drawn, in order. */
    public final List<String> texts = new ArrayList<>();

    public GuiGraphics(Minecraft mc, MultiBufferSource.BufferSource buffers) { this.buffers = buffers; }

    public PoseStack pose() { return pose; }

    public MultiBufferSource.BufferSource bufferSource() { return buffers; }

    public void flush() { buffers.endBatch(); }

    public void fill(int x0, int y0, int x1, int y1, int colour) {}

    public void fillGradient(int x0, int y0, int x1, int y1, int top, int bottom) {}

    public void blit(ResourceLocation texture, int x, int y, int w, int h, float u, float v, int uw, int vh, int texW, int texH) {}

    public void blit(ResourceLocation texture, int x, int y, float u, float v, int w, int h, int texW, int texH) {}

    public int drawString(Font font, String s, int x, int y, int colour, boolean shadow) {
        texts.add(s);
        return x + font.width(s);
    }

    public int drawString(Font font, FormattedCharSequence s, int x, int y, int colour, boolean shadow) {
        return drawString(font, s.text(), x, y, colour, shadow);
    }

    public int drawString(Font font, Component s, int x, int y, int colour, boolean shadow) {
        return drawString(font, s.getString(), x, y, colour, shadow);
    }

    public void renderTooltip(Font font, List<FormattedCharSequence> lines, int x, int y) {
        for (FormattedCharSequence l : lines) texts.add(l.text());
    }

    public void renderItem(ItemStack stack, int x, int y) {}

    public void enableScissor(int x0, int y0, int x1, int y1) {}

    public void disableScissor() {}
}
