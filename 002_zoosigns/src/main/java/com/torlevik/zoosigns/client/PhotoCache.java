package com.torlevik.zoosigns.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.torlevik.zoosigns.Photos;
import com.torlevik.zoosigns.ZooPackets;
import com.torlevik.zoosigns.ZooSigns;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * The client's picture memory — raw files in, lit pictures out.
 *
 * <p>Pictures arrive one by one from the server ({@link ZooPackets.WantPhoto}
 * asks for them). This cache turns bytes into a registered texture exactly
 * once per outline, and releases pictures nobody has looked at for a
 * while; everything leaving the world is dropped.
 */
public final class PhotoCache {
    private PhotoCache() {}

    /** A picture ready to blit: the texture, and its true size. */
    public record Shown(ResourceLocation texture, int width, int height) {}
    private static final class Made {
        @Nullable final Shown shown;
        int lastUsed;
        Made(@Nullable Shown shown) { this.shown = shown; }
    }

    /** The raw files, once arrived. */
    private static final Map<String, byte[]> RAW = new HashMap<>();
    /** Made textures by "id/outline". */
    private static final Map<String, Made> MADE = new HashMap<>();
    /** Ids already asked for — one question, one answer, in flight. */
    private static final Set<String> ASKED = new HashSet<>();
    private static int clock;
    private static int made;

    /**
     * The photo's pixels, by id and outline. Null while the file is in
     * flight, or if the bytes are unreadable; an unreadable file is
     * remembered as nothing and not decoded again.
     */
    @Nullable
    public static Shown get(String id, int outline) {
        // Invalid ids never reach the maps and never trigger a request to the server.
        if (!Photos.validId(id)) return null;
        // Each outline of the same photo gets its own texture, but all of them share one raw file.
        String key = id + "/" + outline;
        Made m = MADE.get(key);
        if (m != null) {
            m.lastUsed = clock;
            return m.shown;
        }
        byte[] raw = RAW.get(id);
        if (raw == null) {
            // The add fails for an id already asked, so each id is requested once until the world
            // is left, even if no answer comes.
            if (ASKED.add(id)) PacketDistributor.sendToServer(new ZooPackets.WantPhoto(id));
            return null;
        }
        // A null result is stored too, so broken bytes are decoded once, not every frame.
        m = new Made(make(raw, outline));
        m.lastUsed = clock;
        MADE.put(key, m);
        return m.shown;
    }

    /**
     * Textures already made for this id stay in MADE until they are evicted, so a replaced file
     * shows only after that.
     */
    public static void arrived(String id, byte[] data) {
        RAW.put(id, data);
    }

    @Nullable
    private static Shown make(byte[] raw, int outline) {
        if (raw.length == 0) return null;  // empty file: nothing to decode
        try (InputStream in = new ByteArrayInputStream(raw)) {
            NativeImage image = NativeImage.read(in);
            // Only a positive outline draws a border, and floorMod wraps any value into the table;
            // an outline equal to the table length uses entry 0.
            if (outline > 0) SignPictures.outline(image,
                SignPictures.OUTLINE[Math.floorMod(outline, SignPictures.OUTLINE.length)], 3);
            // The counter is never reset, so a texture name is never reused, even after the caches
            // are cleared.
            ResourceLocation id = ZooSigns.id("photo/picture_" + made++);
            Minecraft.getInstance().getTextureManager()
                .register(id, new DynamicTexture(image));
            return new Shown(id, image.getWidth(), image.getHeight());
        } catch (Throwable broken) {
            return null;  // broken files quietly show nothing
        }
    }

    static void tick() {
        clock++;
        Minecraft mc = Minecraft.getInstance();
        // No level means the world was left, so every texture is released and all three maps are
        // emptied. The isEmpty check keeps menu ticks from doing anything.
        if (mc.level == null) {
            if (!MADE.isEmpty() || !RAW.isEmpty() || !ASKED.isEmpty()) {
                for (Made m : MADE.values()) {
                    if (m.shown != null) mc.getTextureManager().release(m.shown.texture());
                }
                MADE.clear();
                RAW.clear();
                ASKED.clear();
            }
            return;
        }
        // At 20 ticks a second, this sweeps every 5 seconds and drops textures unused for 60
        // seconds. RAW is kept, so remaking one needs no new request.
        if (clock % 100 != 0) return;  // once in a while
        MADE.entrySet().removeIf(e -> {
            if (clock - e.getValue().lastUsed < 1200) return false;
            if (e.getValue().shown != null) {
                mc.getTextureManager().release(e.getValue().shown.texture());
            }
            return true;
        });
    }
}
