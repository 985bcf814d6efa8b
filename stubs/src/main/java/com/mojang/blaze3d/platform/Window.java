// Stand-in for Minecraft's Window: a fixed framebuffer size and gui scale; no real window opens.
package com.mojang.blaze3d.platform;

public class Window {
    private final int width, height;
    private final double guiScale;

    public Window(int width, int height, double guiScale) {
        this.width = width;
        this.height = height;
        this.guiScale = guiScale;
    }

    public int getGuiScaledWidth() { return (int) Math.ceil(width / guiScale); }

    public int getGuiScaledHeight() { return (int) Math.ceil(height / guiScale); }
}
