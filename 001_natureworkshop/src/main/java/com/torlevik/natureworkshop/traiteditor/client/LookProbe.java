package com.torlevik.natureworkshop.traiteditor.client;

import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexSorting;
import com.mojang.logging.LogUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.WaterAnimal;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.joml.Quaternionf;
import org.lwjgl.opengl.GL11;

/**
 * Brief: Makes a portrait picture of any mob by drawing it off-screen into a texture.
 * Details: Draws the mob into a small hidden texture, then reads that texture back as a picture. Also
 *          offers checks on finished pictures, such as whether they came out empty or show the
 *          missing-texture pattern.
 */
public final class LookProbe {

    /** The size of the portrait, in pixels (one side). */
    public static final int SIZE = 96;

    /** The hidden textures portraits are drawn into, one per size, reused between calls. */
    private static final Map<Integer, TextureTarget> TARGETS = new HashMap<>();

    private LookProbe() {}

    /**
     * Brief: How big and where to place a mob within its portrait frame.
     * Details: {@code zoom} scales the mob and {@code x} and {@code y} move it inside the square.
     *          {@link #of} works out a framing by measuring what was actually drawn, so small and tall
     *          mobs both fill the frame.
     *
     * @param zoom  how much to scale the mob
     * @param x     where to place the mob in the square, left to right
     * @param y     where to place the mob in the square, top to bottom
     */
    public record Framing(float zoom, float x, float y) {

        /** The fixed framing, used when there is nothing better to measure. */
        public static final Framing NONE = new Framing(1.0F, SIZE / 2F, SIZE / 2F);

        /**
         * Brief: Measure a portrait and work out how to frame the mob in it.
         * Details: Finds the bounding box of the pixels that are actually drawn, then zooms and moves
         *          so the drawn area is centred and fills about three quarters of the frame.
         *
         * @param first the rendered portrait
         * @return the framing to use for this mob
         */
        public static Framing of(NativeImage first) {
            // Minimums start past the last pixel and maximums before the first, so the first
            // visible pixel sets all four. If maxX is still -1 afterwards, nothing was drawn.
            int minX = SIZE;
            int minY = SIZE;
            int maxX = -1;
            int maxY = -1;
            for (int y = 0; y < SIZE; y++) {
                for (int x = 0; x < SIZE; x++) {
                    // Only the top byte, alpha, is tested. Any non-zero alpha counts as drawn,
                    // unlike the threshold of 32 used by the checks further down. Only the
                    // top-left SIZE by SIZE pixels are read.
                    if (first.getPixelRGBA(x, y) >>> 24 != 0) {
                        minX = Math.min(minX, x);
                        maxX = Math.max(maxX, x);
                        minY = Math.min(minY, y);
                        maxY = Math.max(maxY, y);
                    }
                }
            }
            // An empty portrait falls back to the same framing a first render uses.
            if (maxX < 0) {
                return NONE;
            }

            // Fill about three quarters of the frame, zooming between one and four times.
            float w = maxX - minX + 1;
            float h = maxY - minY + 1;
            // Zoom never drops below one, so a mob already wider or taller than three quarters of
            // the frame keeps its size rather than being shrunk.
            float zoom = Math.max(1F, Math.min(4F, Math.min(SIZE * 0.75F / w, SIZE * 0.75F / h)));

            // The centre of the drawn area, measured from the centre of the square.
            float cx = (minX + maxX + 1) / 2F - SIZE / 2F;
            float cy = (minY + maxY + 1) / 2F - SIZE / 2F;
            // Assumes first was drawn with Framing.NONE, so the anchor sat at the square's centre
            // at zoom 1. Scaling by zoom moves the drawn centre cx*zoom from the anchor, and the
            // anchor is shifted back by that much. Example: visible pixels at x 30..65 and y
            // 20..79 give w 36 and h 60, so zoom = min(72/36, 72/60) = 1.2, cx = 0 and cy = 2, and
            // the framing is (1.2, 48, 45.6).
            return new Framing(zoom, SIZE / 2F - cx * zoom, SIZE / 2F - cy * zoom);
        }
    }

    /**
     * Brief: Draw a mob with the default framing.
     *
     * @param entity the mob to draw
     * @return the portrait, or nothing if it could not be drawn
     */
    static NativeImage render(LivingEntity entity) {
        return render(entity, Framing.NONE);
    }

    /** How many portraits have failed to draw this session. */
    static int failures = 0;

    /** The kinds of trouble already logged, so a warning never repeats one. */
    private static final Set<String> SAID = ConcurrentHashMap.newKeySet();

    /**
     * Brief: Record that a portrait could not be drawn, logging each kind of trouble once.
     * Details: Each kind of trouble is named a single time in the log, and only while fewer than twenty
     *          kinds have been seen. With debugging switched on, the first few failures are logged in
     *          full instead.
     *
     * @param broken what went wrong
     */
    static void threw(Throwable broken) {
        // The useful reason is usually the innermost cause, so name that one.
        Throwable root = broken;
        // Stops at a cause that points to itself, as well as at the end of the chain.
        while (root.getCause() != null && root.getCause() != root) {
            root = root.getCause();
        }
        String kind = root.getClass().getName() + ": " + root.getMessage();
        // Boolean.getBoolean reads the system property and is true only for "true". In debug mode
        // the first three failures are logged in full, and after that the once-per-kind warnings
        // below apply.
        if (Boolean.getBoolean("terrariums.traitdebug") && failures < 3) {
            LogUtils.getLogger().info("Trait Editor debug: picture failed", broken);
        } else if (SAID.size() < 20 && SAID.add(kind)) {
            LogUtils.getLogger().warn("Nature Workshop: an animal's picture could not be drawn ({})", kind, broken);
        }
        // Counted whether or not anything was logged.
        failures++;
    }

    /**
     * Brief: Draw a mob into the hidden texture and read it back as a picture, framed a given way.
     * Details: Returns the portrait, or nothing if drawing the mob threw. The caller frees the returned
     *          picture.
     *
     * @param entity  the mob to draw
     * @param framing how big to draw it and where to put it
     * @return the portrait, or nothing if it could not be drawn
     */
    static NativeImage render(LivingEntity entity, Framing framing) {
        // Passes the fixed yaw 0xCD, in degrees, so every portrait from this overload faces the
        // same way.
        return render(entity, framing, 0xCD);
    }

    /**
     * Brief: Draw a mob into the hidden texture and read it back as a picture, facing a given way.
     * Details: Returns the portrait, or nothing if drawing the mob threw. The caller frees the returned
     *          picture.
     *
     * @param entity the mob to draw
     * @param yaw    which way to turn the mob, in degrees
     * @return the portrait, or nothing if it could not be drawn
     */
    public static NativeImage render(LivingEntity entity, Framing framing, float yaw) {
        return render(entity, framing, yaw, SIZE);
    }

    /**
     * Brief: Draw a mob into a hidden texture of a given size.
     * Details: Saves the caller's projection and model-view matrices, puts its own projection and
     *          drawing space in place, draws the mob on a clear background, and reads the pixels back as
     *          a picture. Restores the caller's settings and the main render target no matter what
     *          happened. Returns nothing if drawing threw.
     *
     * @param entity  the mob to draw
     * @param framing how big to draw it and where to put it
     * @param yaw     which way to turn the mob, in degrees
     * @param size    the width and height of the portrait, in pixels
     * @return the portrait, or nothing if it could not be drawn
     */
    public static NativeImage render(LivingEntity entity, Framing framing, float yaw, int size) {
        Minecraft mc = Minecraft.getInstance();
        // Keeps one target per size for the rest of the run and reuses it. The third argument asks
        // for a depth buffer, which the depth clears while drawing rely on.
        TextureTarget target = TARGETS.computeIfAbsent(size,
                s -> new TextureTarget(s, s, true, Minecraft.ON_OSX));
        // Cleared to fully transparent so untouched pixels read back with alpha 0. Framing.of,
        // empty and broken use that to tell the mob from the background.
        target.setClearColor(0F, 0F, 0F, 0F);
        target.clear(Minecraft.ON_OSX);
        target.bindWrite(true);

        // Copied so the saved projection is a snapshot rather than a reference to a matrix that
        // later calls may replace.
        Matrix4f oldProjection = new Matrix4f(RenderSystem.getProjectionMatrix());
        VertexSorting oldSorting = RenderSystem.getVertexSorting();
        Matrix4fStack modelView = RenderSystem.getModelViewStack();
        // Pushed here and popped in finally, so the caller's model-view survives even if drawing
        // throws.
        modelView.pushMatrix();
        boolean ok = true;
        try {
            // y runs from 0 at the top to size at the bottom, as on screen. With the model-view
            // moved to z -11000, depth 0 lies halfway between the near plane at 1000 and the far
            // plane at 21000, leaving 10000 units either side.
            RenderSystem.setProjectionMatrix(
                    new Matrix4f().setOrtho(0, size, size, 0, 1000, 21000), VertexSorting.ORTHOGRAPHIC_Z);
            modelView.identity();
            modelView.translate(0, 0, -11000);
            RenderSystem.applyModelViewMatrix();
            GuiGraphics gfx = new GuiGraphics(mc, mc.renderBuffers().bufferSource());
            // The offsets were measured for the default size, so scale them to the size in use.
            float k = size / (float) SIZE;
            // At the default size and zoom 1 this passes 96 * 0.42 = 40.32, so the mob's larger
            // extent spans about 42% of the square.
            drawMob(gfx, entity, framing.x() * k, framing.y() * k, size * 0.42F * framing.zoom(), yaw);
            gfx.flush();
        } catch (RuntimeException broken) {
            ok = false;
            threw(broken);
        } finally {
            modelView.popMatrix();
            RenderSystem.applyModelViewMatrix();
            RenderSystem.setProjectionMatrix(oldProjection, oldSorting);
            // Rebinding the main target also restores its viewport, which bindWrite(true) on the
            // hidden target had changed.
            mc.getMainRenderTarget().bindWrite(true);
        }
        // On failure nothing is read back. The half-drawn target is cleared again at the start of
        // the next call.
        if (!ok) {
            return null;
        }

        // The caller owns this image and must close it. OpenGL returns rows bottom first, hence
        // the flip.
        NativeImage image = new NativeImage(size, size, false);
        RenderSystem.bindTexture(target.getColorTextureId());
        image.downloadTexture(0, false);
        image.flipY();
        return image;
    }

    /**
     * Brief: Draw one mob into a small square, sized to fill it.
     * Details: Scales the mob by the larger of its height and a little more than its width, turns body
     *          and head to the same angle every time so every portrait matches, and hides its name tag.
     *          Puts everything it changed about the mob back afterwards.
     *
     * @param gfx    where to draw
     * @param entity the mob to draw
     * @param x      where to put the mob in the square, left to right
     * @param y      where to put the mob in the square, top to bottom
     * @param size   how large to make the mob
     * @param yaw    which way to turn the mob, in degrees
     */
    public static void drawMob(GuiGraphics gfx, LivingEntity entity, float x, float y, float size, float yaw) {
        drawMob(gfx, entity, x, y, size, yaw, 1F);
    }

    /**
     * Brief: Draw one mob into a small square, at a particular point between ticks.
     *
     * @param gfx         where to draw
     * @param entity      the mob to draw
     * @param x           where to put the mob in the square, left to right
     * @param y           where to put the mob in the square, top to bottom
     * @param size        how large to make the mob
     * @param yaw         which way to turn the mob, in degrees
     * @param partialTick the partial tick to draw the mob at
     */
    public static void drawMob(GuiGraphics gfx, LivingEntity entity, float x, float y, float size, float yaw, float partialTick) {
        // Width is weighted by 1.2 so wide, low mobs get room. A mob 0.9 high and 1.4 wide has
        // extent 1.68, giving a scale of 40.32 / 1.68 = 24.
        float extent = Math.max(entity.getBbHeight(), entity.getBbWidth() * 1.2F);
        // The 0.2 floor keeps a zero or tiny box from causing a division by zero or blowing the
        // mob up past the frame.
        float scale = size / Math.max(0.2F, extent);
        // A half turn about Z stands the model upright in the y-down square.
        Quaternionf pose = new Quaternionf().rotateZ((float) Math.PI);
        Quaternionf camera = new Quaternionf().rotateX((float) Math.toRadians(-12));
        // mul copies camera's values into pose, so conjugating camera later in renderEntity leaves
        // pose unchanged.
        pose.mul(camera);

        // Turn body and head to the given yaw, look straight ahead and hide the name tag; the previous
        // values are restored afterwards.
        float bodyRot = entity.yBodyRot;
        float bodyRotO = entity.yBodyRotO;
        float yRot = entity.getYRot();
        float yRotO = entity.yRotO;
        float xRot = entity.getXRot();
        float xRotO = entity.xRotO;
        float headRot = entity.yHeadRot;
        float headRotO = entity.yHeadRotO;
        boolean nameShown = entity.isCustomNameVisible();
        // The previous-tick values are set too, so interpolation at any partial tick lands on the
        // same angle.
        entity.yBodyRotO = yaw;
        entity.yBodyRot = yaw;
        entity.setYRot(yaw);
        entity.yRotO = yaw;
        entity.setXRot(0);
        entity.xRotO = 0;
        entity.yHeadRotO = yaw;
        entity.yHeadRot = yaw;
        entity.setCustomNameVisible(false);
        try {
            // Centre the mob at half its rendered height, or a mob with its feet on the ground would be
            // mostly cut off by the top of the square.
            renderEntity(gfx, x, y + entity.getBbHeight() * scale / 2, scale, pose, camera, entity, partialTick);
        } finally {
            // Restored in finally, so a renderer that throws still leaves the mob as it was.
            entity.yBodyRot = bodyRot;
            entity.yBodyRotO = bodyRotO;
            entity.setYRot(yRot);
            entity.yRotO = yRotO;
            entity.setXRot(xRot);
            entity.xRotO = xRotO;
            entity.yHeadRot = headRot;
            entity.yHeadRotO = headRotO;
            entity.setCustomNameVisible(nameShown);
        }
    }

    /**
     * Brief: Tell whether a finished portrait shows the missing-texture pattern instead of the mob.
     * Details: A handful of stray magenta pixels is ignored; it counts only when at least six pixels
     *          are magenta and they make up more than one in twenty-five of the visible pixels.
     *
     * @param picture the portrait to check
     * @return true if the portrait shows the missing-texture pattern
     */
    static boolean broken(NativeImage picture) {
        int opaque = 0;
        int magenta = 0;
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                int p = picture.getPixelRGBA(x, y);
                // Pixels with alpha under 32 count as background. empty uses the same threshold.
                if (p >>> 24 < 32) {
                    continue;
                }
                opaque++;
                // A pixel that is clearly more red and more blue than it is green reads as magenta.
                int r = p & 0xFF, g = p >> 8 & 0xFF, b = p >> 16 & 0xFF;
                // Example: (200, 30, 190) counts, since 30 < 50 and |200 - 190| < 40. (200, 60,
                // 190) does not count.
                if (r > 120 && b > 120 && g < r / 4 && Math.abs(r - b) < 40) {
                    magenta++;
                }
            }
        }
        // The test needs more than one in twenty-five, so with 2000 visible pixels at least 81
        // must be magenta. Only the top-left SIZE by SIZE pixels are read.
        return magenta >= 6 && magenta * 25 > opaque;
    }

    /**
     * Brief: Work out the texture a mob's renderer uses.
     * Details: Returns nothing when the mob has no renderer or asking for the texture fails.
     *
     * @param entity the mob to ask
     * @return the texture the mob's renderer uses, or nothing if there is none
     */
    static ResourceLocation texture(LivingEntity entity) {
        try {
            var renderer = Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(entity);
            return renderer == null ? null : renderer.getTextureLocation(entity);
        } catch (RuntimeException | LinkageError unknown) {
            return null;
        }
    }

    /** The mob's "in water" flag, and the matching one for its eyes. */
    private static final Field IN_WATER = entityField("wasTouchingWater", "f_19798_");

    private static final Field EYE_IN_WATER = entityField("wasEyeInWater", "f_19800_");

    /**
     * Brief: Find a mob field by trying each name it may have.
     * Details: The field is looked up by its mapped name and by its obfuscated one, using whichever is
     *          there.
     *
     * @param names the names to try, in order
     * @return the field, or nothing if none of its names is there
     */
    private static Field entityField(String... names) {
        // Names are tried in order and the first one found wins. A null result makes submerge skip
        // that flag.
        for (String name : names) {
            try {
                Field field = Entity.class.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (ReflectiveOperationException | RuntimeException ignored) {
                // Try the next name.
            }
        }
        return null;
    }

    /**
     * Brief: Tell whether a mob lives in water.
     * Details: True for water animals and for mobs whose spawn category is a water one or axolotls.
     *
     * @param entity the mob to ask about
     * @return true if the mob lives in water
     */
    public static boolean aquatic(LivingEntity entity) {
        String category = entity.getType().getCategory().name();
        // Categories are compared by name, so no particular category constant has to exist.
        // "WATER" as a prefix and "UNDERGROUND_WATER" anywhere in the name cover both forms.
        return entity instanceof WaterAnimal || category.startsWith("WATER")
                || category.contains("UNDERGROUND_WATER") || category.equals("AXOLOTLS");
    }

    /**
     * Brief: Make a mob draw as if it were underwater.
     * Details: Sets the mob's in-water and eye-in-water flags.
     *
     * @param entity the mob to move into the water
     */
    public static void submerge(LivingEntity entity) {
        try {
            if (IN_WATER != null) {
                // The flags are left set. Nothing in this class clears them again.
                IN_WATER.setBoolean(entity, true);
            }
            if (EYE_IN_WATER != null) {
                EYE_IN_WATER.setBoolean(entity, true);
            }
        } catch (IllegalAccessException ignored) {
            // It stays on dry land, which is the only harm.
        }
    }

    /**
     * Brief: Tell whether a portrait drew almost nothing.
     *
     * @param picture the portrait to look at
     * @return true if fewer than twenty-four visible pixels are in it
     */
    static boolean empty(NativeImage picture) {
        int seen = 0;
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                // Returns as soon as the 24th visible pixel is found, so a full portrait is not
                // scanned to the end.
                if (picture.getPixelRGBA(x, y) >>> 24 >= 32 && ++seen >= 24) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Which lighting portraits are drawn with: 0 to 3 pick one of the game's lighting setups, any other
     * value uses the balanced light below. Defaults to the "terrariums.probelight" system property, or 3.
     */
    public static int lightMode = Integer.getInteger("terrariums.probelight", 3);

    /** The balanced light direction used when no game lighting setup is chosen. */
    private static final org.joml.Vector3f BALANCED =
            new org.joml.Vector3f(0.27F, 0.80F, 0.53F).normalize();

    private static void light() {
        // Read on every draw, so a change to lightMode takes effect with the next portrait.
        switch (lightMode) {
            case 0 -> Lighting.setupForEntityInInventory();
            case 1 -> Lighting.setupFor3DItems();
            case 2 -> Lighting.setupLevel();
            case 3 -> Lighting.setupForFlatItems();
            // Each light gets its own copy because negate changes the vector in place, and
            // BALANCED must stay as it is. The second light points the opposite way so both sides
            // of the mob are lit.
            default -> RenderSystem.setShaderLights(
                    new org.joml.Vector3f(BALANCED), new org.joml.Vector3f(BALANCED).negate());
        }
    }

    private static void renderEntity(GuiGraphics gfx, float x, float y, float scale, Quaternionf pose, Quaternionf camera, LivingEntity entity) {
        renderEntity(gfx, x, y, scale, pose, camera, entity, 1F);
    }

    private static void renderEntity(GuiGraphics gfx, float x, float y, float scale, Quaternionf pose, Quaternionf camera, LivingEntity entity, float partialTick) {
        EntityRenderDispatcher dispatcher = Minecraft.getInstance().getEntityRenderDispatcher();
        var renderer = dispatcher.getRenderer(entity);
        if (renderer == null) {
            return;
        }

        gfx.pose().pushPose();
        gfx.pose().translate(x, y, 50);
        gfx.pose().scale(scale, scale, -scale);
        gfx.pose().mulPose(pose);
        light();
        if (camera != null) {
            // Conjugates in place, so each call needs a fresh quaternion. drawMob makes a new one
            // per call.
            camera.conjugate();
            dispatcher.overrideCameraOrientation(camera);
        }
        // Turned back on in finally, always to true, whatever it was before.
        dispatcher.setRenderShadow(false);

        // Flush what was queued before, then clear the depth buffer so nothing drawn earlier gets in
        // the way.
        gfx.flush();
        RenderSystem.clear(GL11.GL_DEPTH_BUFFER_BIT, Minecraft.ON_OSX);

        // Draw the mob with fancy graphics forced on.
        try {
            // The yaw argument is 0 because drawMob has already set the mob's own rotation fields.
            RenderSystem.runAsFancy(() -> renderer.render(entity, 0, partialTick, gfx.pose(), gfx.bufferSource(), 15728880));
            gfx.flush();
        } catch (RuntimeException | LinkageError broken) {
            // Drain whatever was half written so what is drawn next is not painted into it. If that
            // fails too, the first failure is the one reported.
            try {
                gfx.flush();
            } catch (RuntimeException ignored) {
                // The buffer is too broken to clean. Carry on and report what broke first.
            }
            // Linkage errors are wrapped so that render's catch of RuntimeException sees them.
            throw broken instanceof RuntimeException r ? r : new IllegalStateException(broken);
        } finally {
            dispatcher.setRenderShadow(true);
            gfx.pose().popPose();
            // Leaves this fixed lighting in place, whatever lightMode chose.
            Lighting.setupFor3DItems();
            gfx.flush();
            // Clears depth again so the mob does not hide whatever is drawn after it.
            RenderSystem.clear(GL11.GL_DEPTH_BUFFER_BIT, Minecraft.ON_OSX);
        }
    }

    /**
     * A rough measure of how different two same-size portraits are.
     *
     * @param before a portrait to compare against
     * @param after  the portrait to measure against it
     * @return how many pixels changed noticeably
     */
    static int difference(NativeImage before, NativeImage after) {
        int count = 0;
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                int p = before.getPixelRGBA(x, y);
                int q = after.getPixelRGBA(x, y);
                // The sum of the four channel differences ranges from 0 to 1020. A change of 30 in
                // red and 15 in green gives 45, which counts.
                int d = Math.abs((p & 0xFF) - (q & 0xFF))
                        + Math.abs((p >> 8 & 0xFF) - (q >> 8 & 0xFF))
                        + Math.abs((p >> 16 & 0xFF) - (q >> 16 & 0xFF))
                        + Math.abs((p >>> 24) - (q >>> 24));
                if (d > 40) {
                    count++;
                }
            }
        }
        return count;
    }
}
