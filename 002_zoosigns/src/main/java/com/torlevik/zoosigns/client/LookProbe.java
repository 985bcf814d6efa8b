package com.torlevik.zoosigns.client;

import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexSorting;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.WaterAnimal;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.lwjgl.opengl.GL11;

/**
 * Renders living entities to offscreen images and inspects the resulting pixels.
 */
public final class LookProbe {
    /** The default image size in pixels; the pixel checks below assume it. */
    public static final int SIZE = 96;

    /** Render targets kept per size so they are reused. */
    private static final Map<Integer, TextureTarget> TARGETS = new HashMap<>();

    private LookProbe() {}

    /**
     * How to frame a drawing: a zoom and where the mob is placed in a {@link #SIZE} pixel frame.
     * {@link #NONE} draws at a fixed scale, and {@link #of} reframes around what an earlier drawing covered.
     */
    public record Framing(float zoom, float x, float y) {
        /** No zoom, centered in the frame. */
        public static final Framing NONE = new Framing(1f, SIZE / 2f, SIZE / 2f);

        /** The framing that puts the drawing's opaque area in the center, zoomed to fill the frame. */
        public static Framing of(NativeImage first) {
            int minX = SIZE, minY = SIZE, maxX = -1, maxY = -1;
            for (int y = 0; y < SIZE; y++) for (int x = 0; x < SIZE; x++)
                if ((first.getPixelRGBA(x, y) >>> 24) != 0) {
                    minX = Math.min(minX, x); maxX = Math.max(maxX, x);
                    minY = Math.min(minY, y); maxY = Math.max(maxY, y);
                }
            // No opaque pixel at all leaves the drawing unframed.
            if (maxX < 0) return NONE;

            float w = maxX - minX + 1, h = maxY - minY + 1;
            // Fill three quarters of the frame along the tighter side, zooming between 1x and 4x.
            float zoom = Math.max(1f, Math.min(4f, Math.min((SIZE * 0.75f) / w, (SIZE * 0.75f) / h)));
            float cx = (minX + maxX + 1) / 2f - SIZE / 2f;
            float cy = (minY + maxY + 1) / 2f - SIZE / 2f;
            // A mob covering x 30 to 59 and y 20 to 79 is 30 by 60, so zoom is min(72 / 30, 72 /
            // 60) = 1.2 and the frame shifts it to (51.6, 45.6).
            return new Framing(zoom, SIZE / 2f - cx * zoom, SIZE / 2f - cy * zoom);
        }
    }

    /** {@link #render(LivingEntity, Framing)} with {@link Framing#NONE}. */
    static NativeImage render(LivingEntity entity) {
        return render(entity, Framing.NONE);
    }

    /** {@link #render(LivingEntity, Framing, float)} at a yaw of 205 degrees. */
    static NativeImage render(LivingEntity entity, Framing framing) {
        return render(entity, framing, 205f);
    }

    /**
     * {@code entity}, drawn fullbright to a {@link #SIZE} pixel square image, or {@code null}
     * if drawing it failed.
     * @return the drawing, transparent everywhere but on the mob
     */
    public static NativeImage render(LivingEntity entity, Framing framing, float yaw) {
        return render(entity, framing, yaw, SIZE);
    }

    /**
     * {@code entity} at {@code yaw}, in a {@code size x size} frame, or {@code null} if drawing it failed.
     */
    public static NativeImage render(LivingEntity entity, Framing framing, float yaw, int size) {
        Minecraft mc = Minecraft.getInstance();
        // One target per size, kept and cleared for each drawing rather than made anew.
        TextureTarget target = TARGETS.computeIfAbsent(size, s -> new TextureTarget(s, s, true, Minecraft.ON_OSX));
        // Clearing to zero alpha keeps everything but the mob transparent, which the pixel checks
        // rely on.
        target.setClearColor(0f, 0f, 0f, 0f);
        target.clear(Minecraft.ON_OSX);
        target.bindWrite(true);

        Matrix4f oldProjection = new Matrix4f(RenderSystem.getProjectionMatrix());
        VertexSorting oldSorting = RenderSystem.getVertexSorting();
        Matrix4fStack modelView = RenderSystem.getModelViewStack();
        modelView.pushMatrix();
        boolean ok = true;
        try {
            // The ortho depth runs 1000 to 21000 and the view is pushed back 11000, so pose depths
            // from -10000 to 10000 stay visible.
            RenderSystem.setProjectionMatrix(
                new Matrix4f().setOrtho(0f, size, size, 0f, 1000f, 21000f),
                VertexSorting.ORTHOGRAPHIC_Z);
            modelView.identity();
            modelView.translate(0f, 0f, -11000f);
            RenderSystem.applyModelViewMatrix();

            GuiGraphics gfx = new GuiGraphics(mc, mc.renderBuffers().bufferSource());
            // The framing is measured on a 96 pixel frame, so scale it to this size.
            float k = size / (float) SIZE;
            // At the default size with no zoom the mob's larger extent spans 96 * 0.42, about 40
            // pixels.
            drawMob(gfx, entity, framing.x() * k, framing.y() * k, size * 0.42f * framing.zoom(), yaw);
            gfx.flush();
        } catch (RuntimeException broken) {
            ok = false;
        } finally {
            // Restored even after a failure, and the main target is rebound before the pixels are
            // read.
            modelView.popMatrix();
            RenderSystem.applyModelViewMatrix();
            RenderSystem.setProjectionMatrix(oldProjection, oldSorting);
            mc.getMainRenderTarget().bindWrite(true);
        }
        if (!ok) return null;

        NativeImage image = new NativeImage(size, size, false);
        RenderSystem.bindTexture(target.getColorTextureId());
        image.downloadTexture(0, false);
        // Rows come back from the texture bottom-first, so flipping puts row 0 at the top.
        image.flipY();
        return image;
    }

    /** {@code entity} in the inventory pose, at fullbright. */
    public static void drawMob(GuiGraphics gfx, LivingEntity entity, float x, float y, float fit, float yaw) {
        drawMob(gfx, entity, x, y, fit, yaw, 1f);
    }

    /**
     * {@code entity} in the inventory pose, at fullbright, at {@code partialTick} into its animation.
     * Its rotations and name visibility are restored afterwards.
     */
    public static void drawMob(GuiGraphics gfx, LivingEntity entity, float x, float y, float fit, float yaw, float partialTick) {
        // Fit by the larger of its height and 1.2 times its width.
        float extent = Math.max(entity.getBbHeight(), entity.getBbWidth() * 1.2f);
        // The 0.2 floor stops tiny mobs being blown up: a 1.8 tall mob at fit 40.32 draws at scale
        // 22.4, and anything under 0.2 at 201.6.
        float scale = fit / Math.max(0.2f, extent);

        // Turn it upright for the GUI's flipped axis, then tilt the view 12 degrees.
        Quaternionf pose = new Quaternionf().rotateZ((float) Math.PI);
        // renderEntity conjugates camera in place, so each call builds a fresh one.
        Quaternionf camera = new Quaternionf().rotateX((float) Math.toRadians(-12));
        pose.mul(camera);

        float bodyRot = entity.yBodyRot, bodyRotO = entity.yBodyRotO;
        float yRot = entity.getYRot(), yRotO = entity.yRotO;
        float xRot = entity.getXRot(), xRotO = entity.xRotO;
        float headRot = entity.yHeadRot, headRotO = entity.yHeadRotO;
        boolean nameShown = entity.isCustomNameVisible();
        
        // Both current and previous rotations are set, so interpolating at any partialTick still
        // gives exactly yaw.
        entity.yBodyRotO = entity.yBodyRot = yaw;
        
        entity.setYRot(yaw);
        entity.yRotO = yaw;
        entity.setXRot(0f);
        entity.xRotO = 0f;
        entity.yHeadRotO = entity.yHeadRot = yaw;
        entity.setCustomNameVisible(false); // Don't render the creature's name above its head
        try {
            // Moved down by half its scaled height, so the mob's middle rather than its feet lands
            // at y.
            renderEntity(gfx, x, y + entity.getBbHeight() * scale / 2f, scale, pose, camera, entity, partialTick);
        } finally {
            entity.yBodyRot = bodyRot; entity.yBodyRotO = bodyRotO;
            entity.setYRot(yRot); entity.yRotO = yRotO;
            entity.setXRot(xRot); entity.xRotO = xRotO;
            entity.yHeadRot = headRot; entity.yHeadRotO = headRotO;
            entity.setCustomNameVisible(nameShown);
        }
    }

    /** Whether a drawing shows enough magenta to be the missing-texture pattern. */
    static boolean broken(NativeImage picture) {
        // With 200 opaque pixels, 9 magenta ones are needed: 9 * 25 = 225 > 200.
        int opaque = 0, magenta = 0;
        for (int y = 0; y < SIZE; y++) for (int x = 0; x < SIZE; x++) {
            int p = picture.getPixelRGBA(x, y);
            // Pixels under alpha 32 count as background here and in empty().
            if (p >>> 24 < 32) continue;
            opaque++;
            int r = p & 0xFF, g = (p >> 8) & 0xFF, b = (p >> 16) & 0xFF;
            // NativeImage keeps red in the low byte and blue at bit 16, hence the shifts.
            if (r > 120 && b > 120 && g < r / 4 && Math.abs(r - b) < 40) magenta++;
        }
        // At least six magenta pixels, making up more than 4% of what was drawn.
        return magenta >= 6 && magenta * 25 > opaque;
    }

    /** The texture the entity's renderer uses, or {@code null} if there is none or asking fails. */
    static ResourceLocation texture(LivingEntity entity) {
        try {
            EntityRenderer<? super LivingEntity> renderer =
                Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(entity);
            return renderer == null ? null : renderer.getTextureLocation(entity);
        } catch (RuntimeException | LinkageError unknown) {
            return null;
        }
    }

    /**
     * The entity's water flags, looked up by mapped name and then by SRG name; {@code null}
     * where neither is found.
     */
    private static final Field IN_WATER = entityField("wasTouchingWater", "f_19798_");
    private static final Field EYE_IN_WATER = entityField("wasEyeInWater", "f_19800_");

    private static Field entityField(String... names) {
        // Names are tried in order and the first found wins; a missing name is not an error.
        for (String name : names) try {
            Field f = Entity.class.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        } catch (ReflectiveOperationException | RuntimeException ignored) {}
        return null;
    }

    /**
     * Whether {@code entity} lives in water, by its class or its spawn category.
     */
    public static boolean aquatic(LivingEntity entity) {
        // Compared by Enum.name() rather than by constant.
        String category = entity.getType().getCategory().name();
        return entity instanceof WaterAnimal
            || category.startsWith("WATER") // WATER_CREATURE, WATER_AMBIENT
            || category.contains("UNDERGROUND_WATER")
            || category.equals("AXOLOTLS");
    }

    /**
     * Mark {@code entity} as touching water with its eyes under water, where those fields were found.
     */
    public static void submerge(LivingEntity entity) {
        try {
            // A field that was not found is null, and that flag is left alone.
            if (IN_WATER != null) IN_WATER.setBoolean(entity, true);
            if (EYE_IN_WATER != null) EYE_IN_WATER.setBoolean(entity, true);
        } catch (IllegalAccessException ignored) {
            // An unreachable field leaves the entity as it was.
        }
    }

    /** True when fewer than 24 pixels of the drawing are visible. */
    static boolean empty(NativeImage picture) {
        int seen = 0;
        for (int y = 0; y < SIZE; y++) for (int x = 0; x < SIZE; x++)
            if ((picture.getPixelRGBA(x, y) >>> 24) >= 32 && ++seen >= 24) return false;
        return true;
    }

    /**
     * Which lighting the probe renders with: 0 to 3 pick one of {@link Lighting}'s setups,
     * anything else a balanced pair of lights. Read from the {@code zoosigns.probelight} system property.
     */
    public static int lightMode = Integer.getInteger("zoosigns.probelight", 3);

    private static final Vector3f BALANCED = new Vector3f( 0.27f, 0.8f, 0.53f).normalize();

    private static void light() {
        switch (lightMode) {
            case 0 -> Lighting.setupForEntityInInventory();
            case 1 -> Lighting.setupFor3DItems();
            case 2 -> Lighting.setupLevel();
            case 3 -> Lighting.setupForFlatItems();
            // Copies keep BALANCED itself from being negated; the second light points opposite the
            // first.
            default -> RenderSystem.setShaderLights(new Vector3f(BALANCED), new Vector3f(BALANCED).negate());
        }
    }

    private static void renderEntity(GuiGraphics gfx, float x, float y, float scale, Quaternionf pose, Quaternionf camera, LivingEntity entity) {
        renderEntity(gfx, x, y, scale, pose, camera, entity, 1f);
    }

    private static void renderEntity(GuiGraphics gfx, float x, float y, float scale, Quaternionf pose, Quaternionf camera, LivingEntity entity, float partialTick) {
        EntityRenderDispatcher dispatcher = Minecraft.getInstance().getEntityRenderDispatcher();
        EntityRenderer<? super LivingEntity> renderer = dispatcher.getRenderer(entity);
        if (renderer == null) return;

        gfx.pose().pushPose();
        gfx.pose().translate(x, y, 50f);
        // The negative z scale flips depth for the GUI's view.
        gfx.pose().scale(scale, scale, -scale);
        gfx.pose().mulPose(pose);
        light();
        if (camera != null) {
            camera.conjugate();
            dispatcher.overrideCameraOrientation(camera);
        }
        dispatcher.setRenderShadow(false);
        // Pending drawing is flushed before the depth buffer is cleared, so it keeps its depth and
        // the mob is not hidden behind it.
        gfx.flush();
        RenderSystem.clear(GL11.GL_DEPTH_BUFFER_BIT, Minecraft.ON_OSX);
        try {
            // 0xF000F0 is full block and sky light, which makes the drawing fullbright.
            RenderSystem.runAsFancy(() -> renderer.render(entity, 0f, partialTick, gfx.pose(), gfx.bufferSource(), 0xF000F0));
            gfx.flush();
        } catch (RuntimeException | LinkageError broken) {
            // A flush that itself fails is dropped so the original error is the one thrown. A
            // LinkageError is rethrown wrapped as an IllegalStateException, which render catches
            // as a RuntimeException.
            try { gfx.flush(); } catch (RuntimeException alreadyGone) {}
            throw broken instanceof RuntimeException r ? r : new IllegalStateException(broken);
        } finally {
            // Shadows come back on and the pose is popped whether or not the render threw.
            dispatcher.setRenderShadow(true);
            gfx.pose().popPose();
            // Put the item lighting back so nothing after this is quietly lit our way.
            Lighting.setupFor3DItems();
            gfx.flush();
            RenderSystem.clear(GL11.GL_DEPTH_BUFFER_BIT, Minecraft.ON_OSX);
        }
    }

    /** How many pixels two drawings disagree about, to a tolerance that lets one blur past another. */
    static int difference(NativeImage a, NativeImage b) {
        int count = 0;
        for (int y = 0; y < SIZE; y++) for (int x = 0; x < SIZE; x++) {
            int p = a.getPixelRGBA(x, y), q = b.getPixelRGBA(x, y);
            // Channels, alpha included, are compared separately and summed; a pixel counts only
            // when the sum is over 40.
            int d = Math.abs((p & 0xFF) - (q & 0xFF))
                + Math.abs(((p >> 8) & 0xFF) - ((q >> 8) & 0xFF))
                + Math.abs(((p >> 16) & 0xFF) - ((q >> 16) & 0xFF))
                + Math.abs((p >>> 24) - (q >>> 24));
            if (d > 40) count++;
        }
        return count;
    }
}
