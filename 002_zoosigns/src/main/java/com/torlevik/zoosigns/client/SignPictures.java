package com.torlevik.zoosigns.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.torlevik.zoosigns.SignStyles;
import com.torlevik.zoosigns.ZooSigns;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

/**
 * The pictures a sign shows: creatures drawn by {@link LookProbe} into textures, and the
 * outline both they and photos get.
 */
public final class SignPictures {
    private SignPictures() {}

    /** Outline colours by a sign's outline index, as NativeImage pixels (ABGR): white, white,
     *  black, gold. Index 0 means no outline on a sign, so it only backs up index 1. */
    public static final int[] OUTLINE = { 0xFFFFFFFF, 0xFFFFFFFF, 0xFF1A1A1A, 0xFF30B8E8 };

    /** Made creature pictures by look, turn, zoom and outline; null where drawing failed. */
    private static final Map<String, PhotoCache.Shown> MADE = new HashMap<>();
    private static int made;

    /**
     * Rims the picture with colour: clear pixels within thickness of a solid one (a creature's
     * silhouette), and solid pixels within thickness of the image's edge (a photo's border).
     */
    public static void outline(NativeImage image, int colour, int thickness) {
        int w = image.getWidth(), h = image.getHeight();
        boolean[] solid = new boolean[w * h];
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++)
            solid[x + y * w] = image.getPixelRGBA(x, y) >>> 24 >= 32;
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) {
            boolean paint = solid[x + y * w]
                ? Math.min(Math.min(x, w - 1 - x), Math.min(y, h - 1 - y)) < thickness
                : near(solid, w, h, x, y, thickness);
            if (paint) image.setPixelRGBA(x, y, colour);
        }
    }

    /** Whether a solid pixel lies within the round brush of radius t around (x, y). */
    private static boolean near(boolean[] solid, int w, int h, int x, int y, int t) {
        for (int dy = -t; dy <= t; dy++) for (int dx = -t; dx <= t; dx++) {
            int px = x + dx, py = y + dy;
            if (dx * dx + dy * dy <= t * t && px >= 0 && py >= 0 && px < w && py < h
                    && solid[px + py * w]) return true;
        }
        return false;
    }

    /**
     * The creature a sign holds, drawn at a yaw with one of {@link SignStyles#ZOOMS}, outlined
     * when outline is positive; null when it can't be made or drawn.
     */
    @Nullable
    static PhotoCache.Shown creature(CompoundTag mob, int yaw, int zoom, int outline) {
        String key = mob + "/" + yaw + "/" + zoom + "/" + outline;
        if (MADE.containsKey(key)) return MADE.get(key);
        PhotoCache.Shown shown = draw(mob, yaw, zoom, outline);
        MADE.put(key, shown);
        return shown;
    }

    /** Releases every creature texture. */
    static void clear() {
        for (PhotoCache.Shown s : MADE.values())
            if (s != null) Minecraft.getInstance().getTextureManager().release(s.texture());
        MADE.clear();
    }

    @Nullable
    private static PhotoCache.Shown draw(CompoundTag mob, int yaw, int zoom, int outline) {
        Minecraft mc = Minecraft.getInstance();
        EntityType<?> type = EntityType.byString(mob.getString("id")).orElse(null);
        if (mc.level == null || type == null) return null;
        try {
            Entity entity = type.create(mc.level);
            if (!(entity instanceof LivingEntity live)) return null;
            live.load(mob);
            // Water creatures are drawn as if swimming, not stranded.
            if (LookProbe.aquatic(live)) LookProbe.submerge(live);
            LookProbe.Framing framing = LookProbe.Framing.NONE;
            if (zoom > 0) {
                NativeImage first = LookProbe.render(live);
                if (first != null) {
                    framing = LookProbe.Framing.of(first);
                    first.close();
                }
                // "close" doubles the fitted zoom about the frame's middle.
                if (zoom == 2) framing = new LookProbe.Framing(framing.zoom() * 2,
                    LookProbe.SIZE / 2f + (framing.x() - LookProbe.SIZE / 2f) * 2,
                    LookProbe.SIZE / 2f + (framing.y() - LookProbe.SIZE / 2f) * 2);
            }
            NativeImage image = LookProbe.render(live, framing, yaw);
            // A missing-texture drawing shows nothing rather than magenta.
            if (image == null || LookProbe.broken(image)) {
                if (image != null) image.close();
                return null;
            }
            if (outline > 0) outline(image, OUTLINE[Math.floorMod(outline, OUTLINE.length)], 2);
            ResourceLocation id = ZooSigns.id("sign/creature_" + made++);
            mc.getTextureManager().register(id, new DynamicTexture(image));
            return new PhotoCache.Shown(id, image.getWidth(), image.getHeight());
        } catch (RuntimeException broken) {
            return null;
        }
    }
}
