// Stand-in for Minecraft's RenderType: a named type with its texture, one instance per name and texture; nothing is set up.
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;

import org.jetbrains.annotations.Nullable;

public class RenderType {
    private static final Map<String, RenderType> MADE = new HashMap<>();

    private final String name;
    @Nullable
    private final ResourceLocation texture;
    /** Lines take two vertices a primitive; every other type here takes quads. */
    public final boolean lines;

    private RenderType(String name, @Nullable ResourceLocation texture) {
        this.name = name;
        this.texture = texture;
        this.lines = name.equals("lines");
    }

    static RenderType of(String name, @Nullable ResourceLocation texture) {
        return MADE.computeIfAbsent(name + "|" + texture, k -> new RenderType(name, texture));
    }

    public static RenderType entityCutoutNoCull(ResourceLocation texture) { return of("entity_cutout_no_cull", texture); }

    public static RenderType cutoutMipped() { return of("cutout_mipped", InventoryMenu.BLOCK_ATLAS); }

    public static RenderType translucent() { return of("translucent", InventoryMenu.BLOCK_ATLAS); }

    public static RenderType lines() { return of("lines", null); }

    public static RenderType debugQuads() { return of("debug_quads", null); }

    @Override
    public String toString() {
        return "RenderType[" + name + ":CompositeState[texture[" + (texture == null ? "Optional.empty" : "Optional[" + texture + "]") + "]]]";
    }
}
