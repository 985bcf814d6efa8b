package com.torlevik.zoosigns.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.torlevik.zoosigns.Photos;
import com.torlevik.zoosigns.ZooPackets;

import java.util.Arrays;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.EntityHitResult;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * The camera's client half: captures the view, or a portrait of the creature looked at, as a
 * PNG and uploads it to the server in chunks, where Photos prints it.
 */
public final class CameraClient {
    private CameraClient() {}

    /** Takes the picture for the local player's released camera. */
    public static void snap(LivingEntity holder, boolean portrait) {
        Minecraft mc = Minecraft.getInstance();
        if (holder != mc.player) return;
        String mob = "";
        NativeImage picture;
        if (portrait) {
            if (!(mc.hitResult instanceof EntityHitResult hit) || !(hit.getEntity() instanceof LivingEntity subject)) return;
            // A first drawing finds the creature's outline, the portrait is then framed on it.
            NativeImage first = LookProbe.render(subject);
            LookProbe.Framing framing = first == null ? LookProbe.Framing.NONE : LookProbe.Framing.of(first);
            if (first != null) first.close();
            picture = LookProbe.render(subject, framing, 205f, Photos.PORTRAIT);
            mob = EntityType.getKey(subject.getType()).toString();
        } else {
            picture = view(mc);
        }
        byte[] png = null;
        if (picture != null) {
            try {
                png = picture.asByteArray();
            } catch (Exception unwritable) {
                // Sends nothing, like a failed drawing.
            } finally {
                picture.close();
            }
        }
        if (png == null) return;
        upload(png, portrait ? Photos.PORTRAIT_KIND : Photos.PHOTO_KIND, mob);
    }

    /** The middle of the last drawn frame, as wide as a photo's shape allows, scaled to its size. */
    @Nullable
    private static NativeImage view(Minecraft mc) {
        RenderTarget main = mc.getMainRenderTarget();
        int w = main.width, h = main.height;
        if (w <= 0 || h <= 0) return null;
        NativeImage screen = new NativeImage(w, h, false);
        RenderSystem.bindTexture(main.getColorTextureId());
        screen.downloadTexture(0, false);
        // Rows come back bottom first.
        screen.flipY();
        float k = Math.min(w / (float) Photos.PHOTO_W, h / (float) Photos.PHOTO_H);
        int x0 = (int) ((w - Photos.PHOTO_W * k) / 2), y0 = (int) ((h - Photos.PHOTO_H * k) / 2);
        NativeImage photo = new NativeImage(Photos.PHOTO_W, Photos.PHOTO_H, false);
        for (int y = 0; y < Photos.PHOTO_H; y++) for (int x = 0; x < Photos.PHOTO_W; x++) {
            // Nearest pixel, made opaque: the frame's alpha says nothing about the view.
            photo.setPixelRGBA(x, y, screen.getPixelRGBA(Math.min(w - 1, x0 + (int) (x * k)),
                Math.min(h - 1, y0 + (int) (y * k))) | 0xFF000000);
        }
        screen.close();
        return photo;
    }

    /** Sends the picture in chunks of at most Photos.CHUNK bytes under one fresh upload id. */
    private static void upload(byte[] png, int kind, String mob) {
        // Random, so chunks left on the server from an earlier session never join this upload.
        int upload = ThreadLocalRandom.current().nextInt();
        int count = (png.length + Photos.CHUNK - 1) / Photos.CHUNK;
        for (int i = 0; i < count; i++) {
            byte[] part = Arrays.copyOfRange(png, i * Photos.CHUNK, Math.min(png.length, (i + 1) * Photos.CHUNK));
            PacketDistributor.sendToServer(new ZooPackets.UploadChunk(upload, i, count, kind, mob, part));
        }
    }
}
