// Stand-in for Minecraft's NativeImage: real pixels in an int array (ABGR, red in the low byte), PNG via javax.imageio.
package com.mojang.blaze3d.platform;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class NativeImage implements AutoCloseable {
    private final int width, height;
    private int[] pixels;

    /**
     * clear is ignored because a Java array always starts zeroed, whereas Minecraft's NativeImage
     * leaves its memory uninitialised unless clear is true.
     */
    public NativeImage(int width, int height, boolean clear) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public int getWidth() { return width; }

    public int getHeight() { return height; }

    private int at(int x, int y) {
        if (pixels == null) throw new IllegalStateException("Image is not allocated.");
        if (x < 0 || y < 0 || x >= width || y >= height)
            throw new IllegalArgumentException("(" + x + ", " + y + ") outside of image bounds (" + width + ", " + height + ")");
        return x + y * width;
    }

    public int getPixelRGBA(int x, int y) { return pixels[at(x, y)]; }

    public void setPixelRGBA(int x, int y, int abgr) { pixels[at(x, y)] = abgr; }

    /** ARGB and ABGR differ by swapping red and blue; the swap is its own inverse. */
    private static int swap(int c) { return c & 0xFF00FF00 | (c & 0xFF) << 16 | c >> 16 & 0xFF; }

    public static NativeImage read(InputStream in) throws IOException {
        BufferedImage b = ImageIO.read(in);
        if (b == null) throw new IOException("Not an image");
        NativeImage image = new NativeImage(b.getWidth(), b.getHeight(), false);
        for (int y = 0; y < b.getHeight(); y++)
            for (int x = 0; x < b.getWidth(); x++) image.pixels[x + y * image.width] = swap(b.getRGB(x, y));
        return image;
    }

    private BufferedImage buffered() {
        BufferedImage b = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++) b.setRGB(x, y, swap(getPixelRGBA(x, y)));
        return b;
    }

    public byte[] asByteArray() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(buffered(), "png", out);
        return out.toByteArray();
    }

    /** Reads the bound texture's pixels, rows bottom first as the graphics card gives them. */
    public void downloadTexture(int level, boolean opaque) {
        RenderTarget from = RenderTarget.byTexture(RenderSystem.boundTexture());
        if (from == null) return;
        for (int y = 0; y < Math.min(height, from.height); y++)
            for (int x = 0; x < Math.min(width, from.width); x++) {
                int c = from.pixel(x, from.height - 1 - y);
                pixels[x + y * width] = opaque ? c | 0xFF000000 : c;
            }
    }

    public void flipY() {
        for (int y = 0; y < height / 2; y++)
            for (int x = 0; x < width; x++) {
                int a = x + y * width, b = x + (height - 1 - y) * width, t = pixels[a];
                pixels[a] = pixels[b];
                pixels[b] = t;
            }
    }

    @Override
    public void close() { pixels = null; }
}
