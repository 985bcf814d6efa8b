package com.torlevik.natureworkshop.keeper.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.torlevik.natureworkshop.NatureWorkshop;
import com.torlevik.natureworkshop.keeper.Netting;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Keeper's Net — the client side.
 *
 * <p>Every netted entity is rendered a second time, with its model's quads redirected into a mesh
 * texture, pushed slightly outward along their normals and given UVs taken from their position
 * relative to the entity, so the mesh follows the mob.
 */
@EventBusSubscriber(modid = "natureworkshop", value = Dist.CLIENT)
public final class NetView {

    private static final ResourceLocation MESH =
            NatureWorkshop.id("textures/entity/net_mesh.png");

    /** How many times the mesh texture repeats per block. */
    private static final float PER_BLOCK = 2F;

    /** How far off the surface the mesh stands, along the vertex normal. */
    private static final float OFF = 0.022F;

    /** Entity id → game time at which the net lets go. */
    private static final Map<Integer, Long> NETTED = new HashMap<>();

    /**
     * Hooks the spell's packet to the overlay through a plain consumer, so {@link
     * com.torlevik.natureworkshop.keeper.Netting} never has to name a client-only method.
     */
    static {
        Netting.clientNetted = NetView::netted;
    }

    /** Pulls the namespaced texture id out of a render type's description. */
    private static final Pattern PICTURE =
            Pattern.compile("texture\\[Optional\\[([a-z0-9_.\\-]+:[a-z0-9_./\\-]+)\\]");

    /** Swallows every render type the net does not cling to. */
    private static final VertexConsumer NOTHING = new VertexConsumer() {
        @Override public VertexConsumer addVertex(float x, float y, float z) { return this; }
        @Override public VertexConsumer setColor(int r, int g, int b, int a) { return this; }
        @Override public VertexConsumer setUv(float u, float v) { return this; }
        @Override public VertexConsumer setUv1(int u, int v) { return this; }
        @Override public VertexConsumer setUv2(int u, int v) { return this; }
        @Override public VertexConsumer setNormal(float x, float y, float z) { return this; }
    };

    private NetView() {}

    static void netted(CompoundTag pkt) {
        Minecraft mc = Minecraft.getInstance();
        // No world to judge the expiry against yet.
        if (mc.level == null) {
            return;
        }
        int entity = pkt.getInt("Entity");
        int ticks = pkt.getInt("Ticks");
        // A zero or negative Ticks releases the entity at once.
        if (ticks <= 0) {
            NETTED.remove(entity);
        } else {
            // The expiry is absolute game time. For example, with game time 1000 and Ticks 60 the
            // entry stays until the game time passes 1060.
            NETTED.put(entity, mc.level.getGameTime() + ticks);
        }
    }

    public static boolean netted(Entity e) {
        return NETTED.containsKey(e.getId());
    }

    @SubscribeEvent
    public static void onRender(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES || NETTED.isEmpty()) {
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return;
        }

        // Entries whose expiry is already behind the game time, or whose entity the level no
        // longer has, are dropped before drawing. An entry still counts on the tick equal to its
        // expiry.
        NETTED.entrySet().removeIf(e -> e.getValue() < mc.level.getGameTime()
                || mc.level.getEntity(e.getKey()) == null);

        Vec3 cam = event.getCamera().getPosition();
        PoseStack ms = event.getPoseStack();
        float pt = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        EntityRenderDispatcher dispatcher = mc.getEntityRenderDispatcher();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();

        RenderType type = RenderType.entityCutoutNoCull(MESH);

        for (int id : NETTED.keySet()) {
            Entity e = mc.level.getEntity(id);
            if (e == null || e.isInvisible()) {
                continue;
            }

            double x = Mth.lerp(pt, e.xo, e.getX()) - cam.x;
            double y = Mth.lerp(pt, e.yo, e.getY()) - cam.y;
            double z = Mth.lerp(pt, e.zo, e.getZ()) - cam.z;

            // Inverses of the current pose, used to carry the model's vertices and normals back
            // into camera-relative world space for the mesh UVs.
            Matrix4f back = new Matrix4f(ms.last().pose()).invert();
            Matrix3f backNormal = new Matrix3f(ms.last().normal()).invert();
            VertexConsumer out = buffers.getBuffer(type);
            Vector3f origin = new Vector3f((float) x, (float) y, (float) z);

            Map<String, Mesh> meshes = new HashMap<>();
            // Routes only body render types into meshes for the current entity. Every other type
            // is discarded through NOTHING.
            MultiBufferSource only = kind -> {
                if (!clings(kind)) {
                    return NOTHING;
                }
                // One mesh per texture, so each part's alpha is judged against its own image.
                String picture = pictureOf(kind);
                // Render types naming no texture share the "" entry, and their Skin is null.
                return meshes.computeIfAbsent(picture == null ? "" : picture,
                        p -> new Mesh(out, back, backNormal, origin, Skin.of(picture)));
            };

            // Without this the shadow would be drawn a second time for the netted copy. The
            // finally block restores the player's shadow setting.
            dispatcher.setRenderShadow(false);
            try {
                dispatcher.render(e, x, y, z, Mth.lerp(pt, e.yRotO, e.getYRot()), pt,
                        ms, only, dispatcher.getPackedLightCoords(e, pt));
            } catch (RuntimeException | LinkageError broken) {
                // A model that throws has no geometry to show; skip it rather than abort the pass.
            } finally {
                dispatcher.setRenderShadow(mc.options.entityShadows().get());
                meshes.values().forEach(Mesh::finish);
            }
        }

        // All netted entities' mesh quads are flushed in one draw after the loop.
        buffers.endBatch(type);
    }

    /**
     * Whether a render type is part of the mob's body, as opposed to its shadow, enchantment glint
     * or glowing eyes.
     */
    private static boolean clings(RenderType type) {
        String name = type.toString();
        // This relies on the text of RenderType.toString, so renaming a render type can change
        // what the net covers.
        return name.contains("entity")
                && !name.contains("shadow")
                && !name.contains("glint")
                && !name.contains("eyes");
    }

    /** The texture id named in a render type's description, or null if it names none. */
    @Nullable
    private static String pictureOf(RenderType type) {
        Matcher m = PICTURE.matcher(type.toString());
        return m.find() ? m.group(1) : null;
    }

    /** The alpha of one entity texture, used to cut holes in the mesh where the skin is clear. */
    private static final class Skin {
        private static final Map<String, Skin> SKINS = new HashMap<>();

        /** Null when it could not be read; every face is then treated as fully painted. */
        @Nullable
        private final NativeImage image;

        // Answers of covers, keyed by the pixel rectangle asked about.
        private final Map<Long, Integer> seen = new HashMap<>();

        private Skin(@Nullable NativeImage image) {
            this.image = image;
        }

        @Nullable
        static Skin of(@Nullable String picture) {
            // An atlas of sprites is not a skin.
            if (picture == null || picture.contains("atlas")) {
                return null;
            }
            // Each texture is read at most once. A failed read is cached as an image-less Skin, so
            // it is not retried.
            return SKINS.computeIfAbsent(picture, Skin::load);
        }

        private static Skin load(String picture) {
            ResourceLocation id = ResourceLocation.tryParse(picture);
            if (id == null) {
                return new Skin(null);
            }
            // Reads the PNG straight from the resource manager rather than the bound GPU texture,
            // so the alpha can be sampled on the CPU.
            try (InputStream in = Minecraft.getInstance().getResourceManager().open(id)) {
                return new Skin(NativeImage.read(in));
            } catch (Exception notAFile) {
                return new Skin(null);
            }
        }

        boolean shows(float u, float v) {
            if (image == null) {
                return true;
            }
            // UVs outside 0 to 1 are clamped to the edge texel instead of wrapping.
            int x = Mth.clamp(Mth.floor(u * image.getWidth()), 0, image.getWidth() - 1);
            int y = Mth.clamp(Mth.floor(v * image.getHeight()), 0, image.getHeight() - 1);

            // Alpha above 8 counts as painted.
            return image.getPixelRGBA(x, y) >>> 24 > 8;
        }

        int width() {
            return image == null ? 1 : image.getWidth();
        }

        int height() {
            return image == null ? 1 : image.getHeight();
        }

        /**
         * Whether the pixels under a UV region are all clear ({@link #NONE}), all painted
         * ({@link #ALL}) or mixed ({@link #SOME}).
         */
        int covers(float u0, float v0, float u1, float v1) {
            if (image == null) {
                return ALL;
            }
            int w = image.getWidth();
            int h = image.getHeight();
            // Texel bounds are inclusive. For example, with u from 0.25 to 0.5 on a 64-wide image,
            // x0 is 16 and x1 is 31.
            int x0 = Mth.clamp(Mth.floor(Math.min(u0, u1) * w), 0, w - 1);
            int x1 = Mth.clamp(Mth.ceil(Math.max(u0, u1) * w) - 1, 0, w - 1);
            int y0 = Mth.clamp(Mth.floor(Math.min(v0, v1) * h), 0, h - 1);
            int y1 = Mth.clamp(Mth.ceil(Math.max(v0, v1) * h) - 1, 0, h - 1);
            // A zero-width span, as when u0 equals u1, would give x1 below x0, so it is widened to
            // a single texel.
            if (x1 < x0) {
                x1 = x0;
            }
            if (y1 < y0) {
                y1 = y0;
            }

            // The rectangle's four bounds, 16 bits each.
            long key = x0 | (long) y0 << 16 | (long) x1 << 32 | (long) y1 << 48;
            Integer known = seen.get(key);
            if (known != null) {
                return known;
            }

            boolean any = false;
            boolean gap = false;
            // Scanning stops as soon as both a painted and a clear texel are found, since the
            // answer can then only be SOME.
            for (int y = y0; y <= y1 && !(any && gap); y++) {
                for (int x = x0; x <= x1; x++) {
                    if (image.getPixelRGBA(x, y) >>> 24 > 8) {
                        any = true;
                    } else {
                        gap = true;
                    }
                    if (any && gap) {
                        break;
                    }
                }
            }
            int out = !any ? NONE : gap ? SOME : ALL;
            // Results are cached per rectangle for the life of the Skin, which SKINS keeps per
            // texture.
            seen.put(key, out);
            return out;
        }

        static final int NONE = 0;
        static final int ALL = 1;
        static final int SOME = 2;
    }

    /** Vertices per face. */
    private static final int QUAD = 4;

    /**
     * Collects the model's quads, drops or subdivides them according to the skin's alpha, and
     * re-emits them into the mesh buffer, pushed off the surface and with UVs projected from
     * their position relative to the entity.
     */
    private static final class Mesh implements VertexConsumer {
        // Floats per vertex: position, normal, UV, alpha, overlay, light.
        private static final int STRIDE = 11;

        // Alpha slot.
        private static final int ALPHA = 8;

        // UV slots (u, v) and overlay/light slots.
        private static final int UV = 6;
        private static final int OVERLAY = 9;

        private final VertexConsumer out;
        private final Matrix4f back;
        private final Matrix3f backNormal;
        private final Vector3f origin;
        @Nullable
        private final Skin skin;

        private final float[][] face = new float[QUAD][STRIDE];
        private int corners;
        private boolean pending;

        // The vertex currently being built.
        private final float[] at = new float[STRIDE];

        Mesh(VertexConsumer out, Matrix4f back, Matrix3f backNormal, Vector3f origin, @Nullable Skin skin) {
            this.out = out;
            this.back = back;
            this.backNormal = backNormal;
            this.origin = origin;
            this.skin = skin;
        }

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            // Builder-style callers set colour, UV and normal after addVertex, so a vertex is only
            // committed when the next one starts, or in finish.
            push();
            pending = true;
            at[0] = x;
            at[1] = y;
            at[2] = z;
            // Defaults for whatever the model leaves unset.
            at[3] = 0f;
            at[4] = 1f;
            at[5] = 0f;
            at[UV] = 0f;
            at[UV + 1] = 0f;
            at[ALPHA] = 255f;
            at[OVERLAY] = 0f;
            // A fixed packed light for vertices whose model never calls setUv2.
            at[OVERLAY + 1] = Float.intBitsToFloat(0xF000F0);
            return this;
        }

        @Override
        public VertexConsumer setColor(int r, int g, int b, int a) {
            at[ALPHA] = a;
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            at[UV] = u;
            at[UV + 1] = v;
            return this;
        }

        @Override
        public VertexConsumer setUv1(int u, int v) {
            // Packed integers ride in a float slot as raw bits, and emit reads them back with
            // floatToRawIntBits.
            at[OVERLAY] = Float.intBitsToFloat((u & 0xFFFF) | (v << 16));
            return this;
        }

        @Override
        public VertexConsumer setUv2(int u, int v) {
            at[OVERLAY + 1] = Float.intBitsToFloat((u & 0xFFFF) | (v << 16));
            return this;
        }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            at[3] = x;
            at[4] = y;
            at[5] = z;
            return this;
        }

        @Override
        public void addVertex(
                float x, float y, float z, int color, float u, float v, int overlay, int light, float nx,
                float ny, float nz) {
            addVertex(x, y, z);
            at[3] = nx;
            at[4] = ny;
            at[5] = nz;
            at[UV] = u;
            at[UV + 1] = v;
            at[ALPHA] = color >>> 24;
            at[OVERLAY] = Float.intBitsToFloat(overlay);
            at[OVERLAY + 1] = Float.intBitsToFloat(light);
            // The all-in-one call supplies every field, so its vertex is committed at once.
            push();
        }

        /**
         * Commits the vertex in flight. Every fourth vertex completes a face, which is then drawn
         * whole, cut into painted cells, or dropped.
         */
        private void push() {
            // Guards against committing the same vertex twice when push is reached from both
            // addVertex and finish.
            if (!pending) {
                return;
            }
            pending = false;

            // Faces are assumed to be quads whose corners arrive in order, so every fourth commit
            // closes one.
            System.arraycopy(at, 0, face[corners], 0, STRIDE);
            corners++;

            if (corners < QUAD) {
                return;
            }
            corners = 0;

            // A face whose every vertex has zero alpha is skipped.
            boolean coloured = false;
            float u0 = Float.MAX_VALUE;
            float v0 = Float.MAX_VALUE;
            float u1 = -Float.MAX_VALUE;
            float v1 = -Float.MAX_VALUE;
            for (float[] c : face) {
                coloured |= c[ALPHA] > 0f;
                u0 = Math.min(u0, c[UV]);
                v0 = Math.min(v0, c[UV + 1]);
                u1 = Math.max(u1, c[UV]);
                v1 = Math.max(v1, c[UV + 1]);
            }
            if (!coloured) {
                return;
            }

            // A face is drawn whole when there is no skin to test, for example an atlas or an
            // unreadable texture.
            int covers = skin == null ? Skin.ALL : skin.covers(u0, v0, u1, v1);
            if (covers == Skin.NONE) {
                return;
            }
            if (covers == Skin.ALL) {
                for (float[] c : face) {
                    emit(c);
                }
                return;
            }

            // Partly painted: split into roughly texel-sized cells, at most 64 per side, and keep
            // the cells whose centre is painted.
            float[] o = face[0];
            float[] a = face[1];
            float[] b = face[3];
            // Cell counts follow the UV span along each edge in texels. For example, a span of
            // 0.125 on a 64-wide skin gives 8 cells. The clamp keeps at least one cell and caps
            // the cost of a large face.
            int n = Mth.clamp(
                    Math.round(Math.max(
                            Math.abs(a[UV] - o[UV]) * skin.width(),
                            Math.abs(a[UV + 1] - o[UV + 1]) * skin.height())),
                    1,
                    64);
            int m = Mth.clamp(
                    Math.round(Math.max(
                            Math.abs(b[UV] - o[UV]) * skin.width(),
                            Math.abs(b[UV + 1] - o[UV + 1]) * skin.height())),
                    1,
                    64);

            for (int i = 0; i < n; i++) {
                for (int j = 0; j < m; j++) {
                    float s0 = (float) i / n;
                    float s1 = (float) (i + 1) / n;
                    float t0 = (float) j / m;
                    float t1 = (float) (j + 1) / m;
                    // A cell is kept or dropped only by the alpha under its centre, so its edges
                    // may overhang a clear texel a little.
                    float[] mid = point((s0 + s1) / 2f, (t0 + t1) / 2f);
                    if (!skin.shows(mid[UV], mid[UV + 1])) {
                        continue;
                    }
                    emit(point(s0, t0));
                    emit(point(s1, t0));
                    emit(point(s1, t1));
                    emit(point(s0, t1));
                }
            }
        }

        /**
         * A bilinear point inside the face at parameter (s, t).
         *
         * <p>Overlay and light are copied, not blended: they are packed integers.
         */
        private float[] point(float s, float t) {
            float[] out = new float[STRIDE];
            float w0 = (1 - s) * (1 - t);
            float w1 = s * (1 - t);
            float w2 = s * t;
            float w3 = (1 - s) * t;
            // Interpolates slots 0 to ALPHA, which are position, normal, UV and alpha. Overlay
            // and light come after these.
            for (int k = 0; k < ALPHA + 1; k++) {
                out[k] = face[0][k] * w0 + face[1][k] * w1 + face[2][k] * w2 + face[3][k] * w3;
            }
            out[OVERLAY] = face[0][OVERLAY];
            out[OVERLAY + 1] = face[0][OVERLAY + 1];
            return out;
        }

        /** Commits the vertex in flight and discards any incomplete face. */
        void finish() {
            // Any vertex in flight is committed first, so a final fourth vertex still completes
            // its face.
            push();
            corners = 0;
        }

        private void emit(float[] c) {
            float x = c[0];
            float y = c[1];
            float z = c[2];
            float nx = c[3];
            float ny = c[4];
            float nz = c[5];

            // Position relative to the entity and normal, both back in world orientation.
            Vector3f at = back.transformPosition(new Vector3f(x, y, z)).sub(origin);
            Vector3f n = backNormal.transform(new Vector3f(nx, ny, nz));

            // Project onto the plane facing the normal's dominant axis.
            float ax = Math.abs(n.x);
            float ay = Math.abs(n.y);
            float az = Math.abs(n.z);
            float u;
            float v;
            // Ties favour the y axis and then the x axis, so a normal at exactly 45 degrees still
            // picks one plane.
            if (ay >= ax && ay >= az) {
                u = at.x;
                v = at.z;
            } else if (ax >= az) {
                u = at.z;
                v = -at.y;
            } else {
                u = at.x;
                v = -at.y;
            }

            // Push the vertex OFF along its normal; a degenerate normal is not pushed.
            float len = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
            // The offset uses the model-space normal, scaled to length OFF whatever the normal's
            // length.
            float k = len < 1e-5f ? 0f : OFF / len;

            // A colour of -1 is opaque white, so the mesh shows in its own texture colours.
            // Multiplying by PER_BLOCK makes the texture repeat every half block.
            out.addVertex(
                    x + nx * k, y + ny * k, z + nz * k, -1, u * PER_BLOCK, v * PER_BLOCK,
                    Float.floatToRawIntBits(c[OVERLAY]),
                    Float.floatToRawIntBits(c[OVERLAY + 1]),
                    nx, ny, nz);
        }
    }
}
