// Stand-in for Minecraft's TextureAtlas: sprites laid out in a 64 x 64 grid in the order first asked for; no images.
package net.minecraft.client.renderer.texture;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlas implements Function<ResourceLocation, TextureAtlasSprite> {
    private static final int GRID = 64;
    private final Map<ResourceLocation, TextureAtlasSprite> sprites = new LinkedHashMap<>();

    @Override
    public TextureAtlasSprite apply(ResourceLocation name) {
        return sprites.computeIfAbsent(name, n -> {
            int i = sprites.size();
            float u = (i % GRID) / (float) GRID, v = (i / GRID % GRID) / (float) GRID;
            return new TextureAtlasSprite(n, u, v, u + 1F / GRID, v + 1F / GRID);
        });
    }
}
