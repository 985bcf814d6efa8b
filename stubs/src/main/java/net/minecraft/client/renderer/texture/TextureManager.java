// Stand-in for Minecraft's TextureManager: registered textures kept by id.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, DynamicTexture> textures = new HashMap<>();

    public void register(ResourceLocation id, DynamicTexture texture) {
        DynamicTexture old = textures.put(id, texture);
        if (old != null && old != texture) old.close();
    }

    /**
     * Unknown ids give null here; Minecraft loads them from resources.
     */
    public DynamicTexture getTexture(ResourceLocation id) { return textures.get(id); }

    public void release(ResourceLocation id) {
        DynamicTexture t = textures.remove(id);
        if (t != null) t.close();
    }
}
