// Stand-in for Minecraft's TextureAtlasSprite: a named cell of an atlas and its UV rectangle.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlasSprite {
    /** The sprite's own id, e.g. minecraft:block/oak_log. */
    public final ResourceLocation name;
    private final float u0, v0, u1, v1;

    public TextureAtlasSprite(ResourceLocation name, float u0, float v0, float u1, float v1) {
        this.name = name;
        this.u0 = u0;
        this.v0 = v0;
        this.u1 = u1;
        this.v1 = v1;
    }

    public float getU0() { return u0; }

    public float getU1() { return u1; }

    public float getV0() { return v0; }

    public float getV1() { return v1; }
}
