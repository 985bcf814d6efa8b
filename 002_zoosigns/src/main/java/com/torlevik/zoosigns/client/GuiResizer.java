package com.torlevik.zoosigns.client;

import com.mojang.logging.LogUtils;

import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;

/**
 * The drag-to-resize handle on our screens, persisted to `zoosigns/gui_sizes.properties` for next time.
 * <p>A screen contains an instance and delegates the clicks, drags and releases to it,
 * uses {@link #scale} at open, and draws the grip with {@link #draw}.
 */
public final class GuiResizer {
    /** How big the grab corner is, in the screen's own pixels, at any scale. */
    public static final int GRIP = 12;

    /** The floor for the scale. */
    private static final float SMALLEST = 0.4f;

    /**
     * Shared by every screen and loaded once, on first use.
     */
    private static Properties sizes;

    private final String key;
    private boolean dragging;
    private long lastClick;

    public GuiResizer(String key) { this.key = key; }

    /**
     * The scale a screen should open at: the kept size if it has been resized before, otherwise
     * the fit, pinned to what the window allows either way.
     * @param w pixel width
     * @param h pixel height
     * @return the scale
     */
    public float scale(int w, int h, int width, int height) {
        float fit = fit(w, h, width, height);
        String kept = sizes().getProperty(key);
        
        if (kept != null) {
            // The upper bound is never below SMALLEST, so the bounds cannot cross even in a window
            // too small for 0.4. A kept value that does not parse falls through to the default
            // below.
            try { return Mth.clamp(Float.parseFloat(kept), SMALLEST, Math.max(SMALLEST, fit)); }
            catch (NumberFormatException ignored) {}
        }
        
        // Not resized before: the fit, kept between 0.5 and 1.
        return Mth.clamp(fit, 0.5f, 1f);
    }

    /** The biggest scale at which the screen fits the window with a 4 pixel margin. */
    private static float fit(int w, int h, int width, int height) {
        // 8 is a 4 pixel margin on each side: a 256 by 200 screen in a 427 by 240 window fits at
        // min(419 / 256, 232 / 200) = 1.16.
        return (float) Math.min((width - 8d) / w, (height - 8d) / h);
    }

    /**
     * Whether a point is on the grab corner, which reaches a couple of pixels past the screen's edge.
     */
    public static boolean onGrip(double mx, double my, int w, int h) {
        // For a 256 wide screen the grip spans x 244 to 257, two pixels past the edge.
        return mx >= w - GRIP && mx < w + 2
            && my >= h - GRIP && my < h + 2;
    }

    /**
     * The grip was clicked: start dragging if it was a single click, reset to the fit size if it was a double click.
     * @return true if the click was the grip's, so the screen shouldn't also see it
     */
    public boolean clicked(double mx, double my, int w, int h) {
        if (!onGrip(mx, my, w, h))
            return false;

        // Double click = reset to the screen's fit size
        long now = System.currentTimeMillis();
        // Clicks under 300 ms apart count as a double click. lastClick goes back to 0 so a third
        // click starts a drag instead of another reset.
        if (now - lastClick < 300) {
            sizes().remove(key);
            save();
            dragging = false;
            lastClick = 0L;
        } else {
            lastClick = now;
            dragging = true;
        }
        
        return true;
    }

    /** Whether a drag is in progress, so the screen routes the rest of it here. */
    public boolean dragging() { return dragging; }

    /**
     * The scale under the mouse mid-drag, rounded to twentieths and pinned to what the window allows.
     * @return how big it would be
     */
    public float dragged(double screenX, double screenY, int w, int h, int width, int height) {
        // Dragging further from the window's center makes it bigger.
        double sx = 2.0 * (screenX - width / 2.0) / w;
        // A mouse at x 350 in a 400 wide window, for a 200 wide screen, gives 2 * 150 / 200 = 1.5,
        // the scale whose corner sits under the mouse.
        double sy = 2.0 * (screenY - height / 2.0) / h;

        // The larger axis wins. Rounding to twentieths turns 1.53 into 1.55.
        float s = (float) Math.max(sx, sy);
        s = Math.round(s * 20) / 20f;

        return Mth.clamp(s, SMALLEST, Math.max(SMALLEST, fit(w, h, width, height)));
    }

    /** The drag let go: remember whatever size we ended up at. */
    public void released(float scale) {
        // Only a drag that started on the grip is saved.
        if (!dragging)
            return;

        dragging = false;
        sizes().setProperty(key, Float.toString(scale));
        save();
    }

    /**
     * The grip itself, three diagonal notches in the screen's own two-tone.
     * @param light highlight color
     * @param dark shadow color
     * @param hot is the grip lit
     */
    public static void draw(GuiGraphics gfx, int w, int h, int light, int dark, boolean hot) {
        // Three diagonal notches: the notch is lit when hot, with a highlight beside it
        for (int k = 0; k < 3; k++) {
            int len = 3 + k * 3;
            for (int i = 0; i < len; i++) {
                int x = w - 4 - i;
                // Each notch runs diagonally from (w - 4, h - 3 - len) down to (w - 3 - len, h -
                // 4), with lengths 3, 6 and 9 and the highlight one pixel to its right.
                int y = h - 4 - (len - 1 - i);
                gfx.fill(x, y, x + 1, y + 1, hot ? light : dark);
                gfx.fill(x + 1, y, x + 2, y + 1, light);
            }
        }
    }

    private static Path file() {
        return Minecraft.getInstance().gameDirectory.toPath()
            .resolve("zoosigns").resolve("gui_sizes.properties");
    }

    private static Properties sizes() {
        if (sizes == null) {
            sizes = new Properties();
            // Fall back to the older `terrariums/` location while no file exists here yet;
            // saving always writes the new location.
            Path from = Files.exists(file())
                ? file()
                : Minecraft.getInstance().gameDirectory.toPath().resolve("terrariums")
                    .resolve("gui_sizes.properties");
            try (Reader in = Files.newBufferedReader(from, StandardCharsets.UTF_8)) {
                sizes.load(in);
            } catch (Exception ignored) {
                // Missing or unreadable: start empty.
            }
        }
        
        return sizes;
    }

    private static void save() {
        try {
            Files.createDirectories(file().getParent());
            try (Writer out = Files.newBufferedWriter(file(), StandardCharsets.UTF_8)) {
                sizes().store(out, "Zoo Signs screen sizes: drag a screen's corner grip to change, double-click it to reset");
            }
        } catch (Exception failed) {
            // A failed save is only logged; the size stays in memory for this session.
            LogUtils.getLogger().warn("Zoo Signs: could not keep a screen's size", failed);
        }
    }
}
