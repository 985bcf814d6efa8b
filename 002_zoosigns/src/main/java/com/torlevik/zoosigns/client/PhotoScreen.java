/*
 * Shows a photo print as a full screen: a shadowed paper mat, the picture, and captions
 * underneath. While PhotoCache is still fetching the picture, a pulsing developing placeholder
 * stands in for it. All content comes from the CompoundTag passed to open. draw rebuilds the whole
 * print from that tag each frame, so a picture that arrives later simply appears; clicked closes
 * the screen.
 */
package com.torlevik.zoosigns.client;

import com.torlevik.zoosigns.Photos;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;

/**
 * A photo print shown large: the picture on a mat — a portrait gets a
 * ground behind it — with its captions below. Any click closes it.
 *
 * <p>Everything here reads from the item's data.
 */
public class PhotoScreen extends FittedScreen {
    // Print colours, this screen's only.
    private static final int PRINT = 0xFFF8F6F0;
    private static final int PRINT_EDGE = 0xFFD8D2C4;
    private static final int PENCIL = 0xFF4A4A58;
    private static final int GREY = 0xFF9AA2EC;

    private final CompoundTag data;

    PhotoScreen(CompoundTag data) {
        super(Component.translatable("item.zoosigns.photo"), 300, 236, "photo");
        this.data = data;
    }

    public static void open(CompoundTag data) {
        Minecraft.getInstance().setScreen(new PhotoScreen(data));
    }

    @Override
    protected void draw(GuiGraphics gfx, int mx, int my, float partialTick) {
        boolean portrait = data.getInt("Kind") == Photos.PORTRAIT_KIND;
        // The shot's area: centred horizontally, anchored at the top.
        int pw = portrait ? 180 : 264, ph = portrait ? 180 : 176;
        int x0 = (W - pw) / 2, y0 = 12;
        // The shadow is the whole mat offset 3 pixels down and right. The edge extends 8 pixels
        // around the shot, and the paper sits 1 pixel inside it. Below the shot the mat runs 34
        // pixels further to hold the captions.
        gfx.fill(x0 - 8 + 3, y0 - 8 + 3, x0 + pw + 8 + 3, y0 + ph + 34 + 3, 0x60000000);
        gfx.fill(x0 - 8, y0 - 8, x0 + pw + 8, y0 + ph + 34, PRINT_EDGE);
        gfx.fill(x0 - 7, y0 - 7, x0 + pw + 7, y0 + ph + 33, PRINT);
        PhotoCache.Shown shown = PhotoCache.get(data.getString("Photo"), 0);
        if (shown == null) {
            gfx.fill(x0, y0, x0 + pw, y0 + ph, 0xFF2A2A30);  // dark backdrop while developing
            // A slowly pulsing tint.
            int shade = 40 + (int) (20 * Math.sin((age + partialTick) / 6.0));
            gfx.fill(x0, y0, x0 + pw, y0 + ph, (shade << 24) | 0x806040);
            centered(gfx, Component.translatable("screen.zoosigns.photo.developing").getString(),
                W / 2, y0 + ph / 2 - 4, 0xFFE0D8C8);
        } else {
            if (portrait) {
                gfx.fillGradient(x0, y0, x0 + pw, y0 + ph, 0xFFC8D0D8, 0xFF9AA2EC);
            }
            // The whole texture is scaled into the fixed pw by ph box, so its shape follows the
            // box. On portraits the gradient shows only where the picture is transparent.
            gfx.blit(shown.texture(), x0, y0, pw, ph, 0.0F, 0.0F, shown.width(), shown.height(), shown.width(), shown.height());
        }
        // Captions, pencil on the mat.
        ResourceLocation mob = ResourceLocation.tryParse(data.getString("Mob"));
        // The creature's name is used only for portraits whose Mob parses and is registered;
        // anything else falls back to the generic photo name.
        Component what = portrait && mob != null && BuiltInRegistries.ENTITY_TYPE.containsKey(mob)
            ? BuiltInRegistries.ENTITY_TYPE.get(mob).getDescription()
            : Component.translatable("item.zoosigns.photo");
        centered(gfx, what.getString(), W / 2, y0 + ph + 8, PENCIL);
        // The credit line is left out when By is empty.
        if (!data.getString("By").isEmpty()) {
            centered(gfx, Component.translatable("screen.zoosigns.photo.by", data.getString("By")).getString(),
                W / 2, y0 + ph + 19, GREY);
        }
    }

    @Override
    protected boolean clicked(double mx, double my, int button) {
        // Any button closes the screen, and returning true marks the click as handled.
        onClose();
        return true;
    }
}
