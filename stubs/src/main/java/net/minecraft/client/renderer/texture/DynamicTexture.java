// Stand-in for Minecraft's DynamicTexture: a texture holding its image's pixels; no upload.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

public class DynamicTexture {
    private NativeImage pixels;

    public DynamicTexture(NativeImage pixels) { this.pixels = pixels; }


    public void close() {
        if (pixels != null) pixels.close();
        pixels = null;
    }
}
