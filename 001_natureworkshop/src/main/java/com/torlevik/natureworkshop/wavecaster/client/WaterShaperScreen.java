/*
 * Lets the player edit a water shaper's five settings in local fields and sends them to the server
 * only when the screen closes. open reads the current settings from the stack in the given hand.
 * draw shows one row per setting plus a Done row, and each click steps one field. onClose packs
 * the fields into a Save payload, with a flag for which hand holds the shaper.
 */
package com.torlevik.natureworkshop.wavecaster.client;

import com.torlevik.natureworkshop.wavecaster.ShaperEditing;
import com.torlevik.natureworkshop.wavecaster.WaterShaperItem;
import com.torlevik.terrariums.world.ShapedWater;
import com.torlevik.zoosigns.client.FittedScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The water shaper's settings: depth, look, brush, reset and speed. The left half of a row steps
 * back, the right half forward; closing sends them to the shaper in hand.
 */
public final class WaterShaperScreen extends FittedScreen {

    /**
     * Row i runs from TOP + i * ROW to the next row. With TOP 26 and ROW 16, the Done row (5)
     * spans y 106 to 122.
     */
    private static final int INK = 0xFF10304A, ROW = 16, TOP = 26;
    /**
     * The rows are listed in display order, and DONE is last, so DONE + 1 is the row count used
     * for the height.
     */
    static final int DEPTH = 0, LOOK = 1, BRUSH = 2, RESET = 3, SPEED = 4, DONE = 5;

    private final InteractionHand hand;
    private int depth, look, brush, speed;
    private boolean reset;

    private WaterShaperScreen(InteractionHand hand, WaterShaperItem.Settings s) {
        // The height works out to 26 + 16 * 6 + 8 = 130 pixels.
        super(Component.translatable("item.natureworkshop.wavecaster"), 220, TOP + ROW * (DONE + 1) + 8, "wavecaster");
        this.hand = hand;
        depth = s.depth();
        look = s.look();
        brush = s.brush();
        reset = s.reset();
        speed = s.speed();
    }

    /**
     * Does nothing unless the hand still holds a water shaper.
     */
    public static void open(InteractionHand hand) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null && mc.player.getItemInHand(hand).getItem() instanceof WaterShaperItem) {
            mc.setScreen(new WaterShaperScreen(hand, WaterShaperItem.read(mc.player.getItemInHand(hand))));
        }
    }

    private static String tr(String key, Object... args) {
        return Component.translatable("screen.natureworkshop." + key, args).getString();
    }

    private String row(int i) {
        return switch (i) {
            // A depth of 0 shows the "keep" label; any other value shows a pixel count.
            case DEPTH -> depth == 0 ? tr("shaper_keep") : tr("shaper_pixels", depth);
            case LOOK -> tr("shaper_look_" + look);
            case BRUSH -> tr("shaper_brush_" + brush);
            case RESET -> tr("shaper_reset") + ": " + (reset ? "\u2714" : "-");
            // A speed below zero also reads as "keep".
            case SPEED -> tr("shaper_speed") + ": " + (speed < 0 ? tr("shaper_keep") : String.valueOf(speed));
            default -> tr("shaper_done");
        };
    }

    @Override
    protected void draw(GuiGraphics g, int mouseX, int mouseY, float pt) {
        g.fill(0, 0, W, H, 0xFFCFE3EE);
        centered(g, title.getString(), W / 2, 8, INK);
        for (int i = 0; i <= DONE; i++) {
            int y = TOP + i * ROW;
            // Shades the row under the mouse.
            if (mouseY >= y && mouseY < y + ROW) g.fill(4, y, W - 4, y + ROW, 0x20000000);
            centered(g, (i == DONE ? "" : "<  ") + row(i) + (i == DONE ? "" : "  >"), W / 2, y + 4, INK);
        }
    }

    @Override
    protected boolean clicked(double mx, double my, int button) {
        // A click at y 60 gives floor((60 - 26) / 16) = 2, the brush row. Clicks above TOP give a
        // negative index and fall to default, which returns false.
        int i = (int) Math.floor((my - TOP) / ROW);
        // The right half of a row steps forward and the left half steps back.
        int step = mx >= W / 2.0 ? 1 : -1;
        switch (i) {
            // Depth stays within 0..16, look within -1..8 and brush within 0..3, and speed stays
            // between -1 and the last index of ShapedWater.SPEEDS.
            case DEPTH -> depth = Math.max(0, Math.min(16, depth + step));
            case LOOK -> look = Math.max(-1, Math.min(8, look + step));
            case BRUSH -> brush = Math.max(0, Math.min(3, brush + step));
            case RESET -> reset = !reset;
            case SPEED -> speed = Math.max(-1, Math.min(ShapedWater.SPEEDS.length - 1, speed + step));
            case DONE -> onClose();
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onClose() {
        // Sends even when nothing changed; the server handler writes the settings only if that
        // hand still holds a shaper.
        PacketDistributor.sendToServer(new ShaperEditing.Save(hand == InteractionHand.MAIN_HAND,
                new WaterShaperItem.Settings(depth, look, brush, reset, speed)));
        super.onClose();
    }
}
