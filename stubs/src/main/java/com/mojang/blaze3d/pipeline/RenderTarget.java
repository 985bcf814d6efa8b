// Stand-in for Minecraft's RenderTarget: a real colour buffer (ABGR ints, row 0 at the top); no GL framebuffer.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.HashMap;
import java.util.Map;

public class RenderTarget {
    private static final Map<Integer, RenderTarget> BY_TEXTURE = new HashMap<>();
    private static int nextId = 1;

    public int width, height;
    private final int colorTextureId = nextId++;
    private int[] pixels;
    private int clearColor;

    public RenderTarget(int width, int height) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
        BY_TEXTURE.put(colorTextureId, this);
    }

    public static RenderTarget byTexture(int id) { return BY_TEXTURE.get(id); }

    public int getColorTextureId() { return colorTextureId; }

    public int pixel(int x, int y) { return pixels[x + y * width]; }

    public void setPixel(int x, int y, int abgr) { pixels[x + y * width] = abgr; }

    public void setClearColor(float r, float g, float b, float a) {
        clearColor = Math.round(a * 255) << 24 | Math.round(b * 255) << 16 | Math.round(g * 255) << 8 | Math.round(r * 255);
    }

    public void clear(boolean onOsx) { java.util.Arrays.fill(pixels, clearColor); }

    /**
     * setViewport is ignored here; Minecraft's RenderTarget also sets the GL viewport to its size
     * when it is true.
     */
    public void bindWrite(boolean setViewport) { RenderSystem.bindWrite(this); }
}
