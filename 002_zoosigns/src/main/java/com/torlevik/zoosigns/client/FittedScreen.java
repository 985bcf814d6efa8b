package com.torlevik.zoosigns.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

/**
 * A screen drawn at its own fixed pixel size, scaled and centered in the window.
 *
 * <p>Subclasses think in their own pixels: mouse positions are converted for them and
 * {@link #scissor} clips in those pixels, so the only thing to remember is drawing through
 * the graphics passed to {@link #draw}.
 */
public abstract class FittedScreen extends Screen {
    /** Width and height of the screen, in its own pixels, before scaling. */
    protected final int W, H;

    /** Multiplier applied to {@link #W} and {@link #H} when drawing. */
    protected float scale = 1f;

    /** Where the screen's own (0, 0) lands in the window, after scaling. */
    protected float originX, originY;
    protected final GuiResizer resizer;

    protected FittedScreen(Component title, int width, int height, String resizeKey) {
        super(title);
        this.W = width;
        this.H = height;
        this.resizer = new GuiResizer(resizeKey);
    }

    @Override
    protected void init() {
        scale = resizer.scale(W, H, this.width, this.height);
        center();
    }

    private void center() {
        // Origins are rounded to whole window pixels: a 427 wide window holding a 256 wide screen
        // at scale 1 gives (427 - 256) / 2 = 85.5, placed at 86.
        originX = Math.round((this.width - W * scale) / 2f);
        originY = Math.round((this.height - H * scale) / 2f);
    }

    /** Light color of the resize grip. */
    protected int gripLight() { return 0xFFE8E0D0; }

    /** Dark color of the resize grip. */
    protected int gripDark() { return 0xFF1E181A; }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        double scaledX = bx(mx);
        double scaledY = by(my);
        
        // The resize grip comes before screen elements, so we check that first
        if (button == 0 && resizer.clicked(scaledX, scaledY, W, H)) {
            // A double click on the grip clears the kept size and ends the drag, so the scale is
            // worked out again from the fit. A single click starts a drag and keeps the current
            // scale.
            if (!resizer.dragging())
                init();

            return true;
        }
        
        if (clicked(scaledX, scaledY, button))
            return true;
            
        return super.mouseClicked(mx, my, button);
    }

    /**
     * Like {@link Screen#mouseClicked} but in this screen's pixels.
     * @return true if anything was clicked
     */
    // Hook for derived classes
    protected boolean clicked(double mx, double my, int button) { return false; }

    @Override
    public boolean mouseDragged(double mx, double my, int button, double dragX, double dragY) {
        if (resizer.dragging()) {
            // The resizer measures from the window's center, so it gets window coordinates rather
            // than this screen's pixels.
            scale = resizer.dragged(mx, my, W, H, this.width, this.height);
            center();
            return true;
        }
        
        // Dividing the delta by the scale keeps drags in this screen's pixels: 3 window pixels at
        // scale 1.5 is 2.
        if (dragged(bx(mx), by(my), dragX / scale, dragY / scale))
            return true;
            
        return super.mouseDragged(mx, my, button, dragX, dragY);
    }

    /**
     * Like {@link Screen#mouseDragged} but in this screen's pixels, with the delta scaled
     *
     * @return true if anything was dragged
     */
    protected boolean dragged(double mx, double my, double dx, double dy) { return false; }

    @Override
    public boolean mouseReleased(double mx, double my, int button) {
        // The release that ends a resize is consumed here, so neither released() nor the
        // superclass sees it.
        if (resizer.dragging()) {
            resizer.released(scale);
            return true;
        }
        
        released();
        return super.mouseReleased(mx, my, button);
    }

    /** Called when a mouse button goes up outside a resize drag. */
    protected void released() {}

    /** A screen coordinate from the window to this screen's pixels. */
    protected double bx(double mx) {
        // With originX 86 and scale 1.5, a window x of 236 is (236 - 86) / 1.5 = 100.
        return (mx - originX) / scale;
    }

    /** Y equivalent to {@link FittedScreen#bx(double)} */
    protected double by(double my) {
        return (my - originY) / scale;
    }

    /**
     * Clip subsequent drawing to a rectangle in this screen's pixels. Scissors ignore
     * the pose we scale things by so we have to convert coordinates ourselves.
     *
     * <p>Undo with {@code disableScissor}.
     */
    protected void scissor(GuiGraphics gfx, int x0, int y0, int x1, int y1) {
        // Floor on the start and ceiling on the end keep every window pixel the rectangle touches:
        // with originX 86 and scale 1.5, x0 3 and x1 11 clip from 90 to 103.
        gfx.enableScissor(
            (int) Math.floor(originX + x0 * scale),
            (int) Math.floor(originY + y0 * scale),
            (int) Math.ceil(originX + x1 * scale),
            (int) Math.ceil(originY + y1 * scale));
    }

    @Override
    public void render(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        this.renderBackground(gfx, mouseX, mouseY, partialTick);
        
        // Flooring keeps positions left of or above the origin negative; a cast would turn -0.5
        // into 0.
        int mx = (int) Math.floor(bx(mouseX));
        int my = (int) Math.floor(by(mouseY));
        // Cleared every frame, so a tooltip shows only while draw or the grip sets it again.
        tooltip = null;
        
        gfx.pose().pushPose();
        gfx.pose().translate(originX, originY, 0f);
        gfx.pose().scale(scale, scale, 1f);
        draw(gfx, mx, my, partialTick);
        // The grip is drawn after the subclass so it stays on top of whatever draw put there.
        boolean hot = resizer.dragging() || GuiResizer.onGrip(mx, my, W, H);
        GuiResizer.draw(gfx, W, H, gripLight(), gripDark(), hot);
        if (hot && !resizer.dragging())
            tooltip = Component.translatable("screen.zoosigns.resize");
        gfx.pose().popPose();
        
        drawOver(gfx, mouseX, mouseY, partialTick);
        
        if (tooltip != null) {
            gfx.pose().pushPose();
            // Raised in depth so the tooltip covers anything already drawn, including drawOver.
            gfx.pose().translate(0f, 0f, 400f);
            gfx.renderTooltip(font, font.split(tooltip, 220), mouseX, mouseY);
            gfx.pose().popPose();
        }
    }

    /** What to draw, in this screen's pixels, with 0 0 where the screen's top left is. */
    protected abstract void draw(GuiGraphics gfx, int mouseX, int mouseY, float partialTick);

    /** These screens never pause the game. */
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Draw on top of the scaled screen, in window coordinates, before the tooltip is drawn.
     */
    protected void drawOver(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {}

    /** Ticks this screen has been open. */
    protected int age;

    /** The tooltip to draw this frame, or null for none. */
    protected Component tooltip;

    @Override
    public void tick() {
        super.tick();
        age++;
    }

    /** Tile a {@code size} pixel texture across the rectangle from ({@code x0}, {@code y0}) to ({@code x1}, {@code y1}). */
    protected void tile(GuiGraphics gfx, ResourceLocation texture, int size, int x0, int y0, int x1, int y1) {
        scissor(gfx, x0, y0, x1, y1); // Tiles overshoot the edge, cut the overshoot off
        for (int y = y0; y < y1; y += size)
            for (int x = x0; x < x1; x += size)
                gfx.blit(texture, x, y, 0f, 0f, size, size, size, size);
        gfx.disableScissor();
    }

    /** Draw text exactly where asked, without a shadow. */
    protected void text(GuiGraphics gfx, String s, int x, int y, int color) {
        gfx.drawString(font, s, x, y, color, false);
    }

    protected void centered(GuiGraphics gfx, String s, int cx, int y, int color) {
        text(gfx, s, cx - font.width(s) / 2, y, color);
    }

    /** Draw wrapped text centered on {@code cx}, and return the y below the last line. */
    protected int wrapped(GuiGraphics gfx, Component s, int cx, int y, int width, int color) {
        for (FormattedCharSequence line : font.split(s, width)) {
            gfx.drawString(font, line, cx - font.width(line) / 2, y, color, false);
            // Every line advances 10 pixels, so three lines return y + 30.
            y += 10;
        }
        
        return y;
    }

    /**
     * Draw text centered on ({@code cx}, {@code cy}) that will always fit a `room` by shrinking it
     * down to 2/3, and past that, clipping it with "..".
     */
    protected void fitted(GuiGraphics gfx, String s, float cx, float cy, int room, int color) {
        int width = font.width(s);
        // Text shrinks to fit but never below 0.66. A 120 pixel string in 60 of room would need
        // 0.5, so it is drawn at 0.66 and cut to (int) (60 / 0.66) = 90 unscaled pixels, less the
        // width of "..".
        float scale = width <= room ? 1f : Math.max(0.66f, (float) room / width);
        if (width * scale > room) {
            s = font.plainSubstrByWidth(s, (int) (room / scale) - font.width("..")) + "..";
            width = font.width(s);
        }

        gfx.pose().pushPose();
        gfx.pose().translate(cx, cy, 0f);
        gfx.pose().scale(scale, scale, 1f);
        // Half the width to the left, after the scale, so the text centers on cx at any scale.
        gfx.drawString(font, s, -width / 2, -4, color, false);
        gfx.pose().popPose();
    }

    /** A filled rectangle with stepped corners of radius {@code r}. */
    protected static void rounded(GuiGraphics gfx, int x0, int y0, int x1, int y1, int r, int color) {
        // Step in by r at the corners and one less per row toward the middle
        for (int i = 0; i < r; i++) {
            // With r 3 the top rows are inset 3, 2 and 1 pixels, mirrored at the bottom; the
            // middle fill covers the rest from y0 + 3 to y1 - 3.
            int inset = r - i;
            gfx.fill(x0 + inset, y0 + i, x1 - inset, y0 + i + 1, color);
            gfx.fill(x0 + inset, y1 - i - 1, x1 - inset, y1 - i, color);
        }
        
        gfx.fill(x0, y0 + r, x1, y1 - r, color);
    }

    /** Whether a point, in this screen's pixels, is inside a rectangle. */
    protected static boolean in(double mx, double my, int x0, int y0, int x1, int y1) {
        // Half-open on the right and bottom, so rectangles sharing an edge never both claim a
        // point.
        return mx >= x0 && mx < x1 && my >= y0 && my < y1;
    }
}
