/*
 * Keeps the client's side of the blueprint feature in static fields shared by the message handlers
 * and the render hook. styles() stores the latest species list and either opens the picker or
 * refreshes one already showing. shape() either caches a grown shape under its tree and seed when
 * it has no base, or, when it carries a base, makes it the ghost and decodes its packed offsets
 * and state ids into parallel arrays. onRender draws that ghost translucently after translucent
 * blocks, then outlines in red each block flagged as blocked.
 */
package com.torlevik.natureworkshop.tree.client;

import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.torlevik.natureworkshop.tree.TreeBlueprintItem;
import com.torlevik.natureworkshop.tree.TreePackets;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.jetbrains.annotations.Nullable;

/** Client state for {@link com.torlevik.natureworkshop.tree.TreeBlueprintItem Tree Blueprints}:
 * species lists opening the picker, grown shapes cached as they arrive, and the selection ghost. */
@EventBusSubscriber(modid = "natureworkshop", value = Dist.CLIENT)
public final class TreeBlueprintClient {

    /** The latest species list sent by the server. */
    private static TreePackets.Styles styles;

    private TreeBlueprintClient() {}

    /**
     * Keyed as tree + "#" + seed; cached() and shape() must build the key the same way or lookups
     * miss.
     */
    private static final Map<String, TreePackets.TreeShape> SHAPES = new HashMap<>();

    // The selected species, grown: a translucent ghost of what planting would place.
    private static TreePackets.TreeShape ghost;
    /**
     * Dimension current when the ghost arrived; if no level existed then this stays null and
     * onRender's dimension check never passes.
     */
    private static ResourceKey<Level> ghostLevel;
    /**
     * Decoded once on arrival so rendering does no unpacking per frame; same length and order as
     * ghost.offsets().
     */
    private static BlockPos[] ghostAt;
    private static BlockState[] ghostStates;
    /**
     * Created on first render with a 1 << 18 = 262144 byte buffer, then reused every frame.
     */
    private static MultiBufferSource.BufferSource buffers;

    /**
     * When open() is false and no picker is showing, the list is only stored for later.
     */
    public static void styles(TreePackets.Styles msg) {
        styles = msg;
        if (msg.open()) {
            Minecraft.getInstance().setScreen(new TreeBlueprintScreen(msg));
        } else if (Minecraft.getInstance().screen instanceof TreeBlueprintScreen screen) {
            screen.update(msg);
        }
    }

    @Nullable
    static TreePackets.Styles styles() {
        return styles;
    }

    /**
     * Null until a shape for this exact tree and seed has arrived; another seed of the same tree
     * is a separate entry.
     */
    @Nullable
    static TreePackets.TreeShape cached(ResourceLocation tree, long seed) {
        return SHAPES.get(tree + "#" + seed);
    }

    /**
     * A shape without a base is a picker preview: it is only cached and leaves the current ghost
     * alone.
     */
    public static void shape(TreePackets.TreeShape shape) {
        if (shape.base() == null) {
            SHAPES.put(shape.tree() + "#" + shape.seed(), shape);
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        // An empty shape clears the ghost; the old arrays stay but are unused, since onRender
        // stops at ghost == null.
        if (shape.offsets().length == 0) {
            ghost = null;
            return;
        }

        ghost = shape;
        ghostLevel = mc.level == null ? null : mc.level.dimension();
        ghostAt = new BlockPos[shape.offsets().length];
        ghostStates = new BlockState[shape.offsets().length];
        for (int i = 0; i < ghostAt.length; i++) {
            ghostAt[i] = TreePackets.TreeShape.unpack(shape.offsets()[i]);
            ghostStates[i] = Block.stateById(shape.states()[i]);
        }
    }

    /** Blocks the planted {@code tree} would place over existing blocks, or -1 if the ghost isn't this tree. */
    static int ghostHits(ResourceLocation tree, long seed) {
        // -1 keeps "no ghost for this tree and seed" apart from a clean fit of 0; for blocked
        // {true, false, true} this returns 2.
        if (ghost == null || !ghost.tree().equals(tree) || ghost.seed() != seed) return -1;
        int hits = 0;
        for (boolean b : ghost.blocked()) {
            if (b) hits++;
        }
        return hits;
    }

    private static boolean holding(Minecraft mc) {
        if (mc.player == null) return false;
        // Both hands count, so holding the blueprint in the off hand also shows the ghost.
        for (InteractionHand hand : InteractionHand.values()) {
            if (mc.player.getItemInHand(hand).getItem() instanceof TreeBlueprintItem) {
                return true;
            }
        }
        return false;
    }

    private static boolean saplingStands(Minecraft mc) {
        // Needs ghost and mc.level to be non-null, which onRender's earlier checks ensure; a ghost
        // whose base differs from the latest list's base is hidden.
        if (styles == null || !styles.base().equals(ghost.base())) return false;
        Block sapling = BuiltInRegistries.BLOCK.get(styles.sapling());
        return mc.level.getBlockState(ghost.base()).is(sapling);
    }

    @SubscribeEvent
    public static void onRender(RenderLevelStageEvent event) {
        // The event fires once per stage, so without this the ghost would be drawn several times a
        // frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
        Minecraft mc = Minecraft.getInstance();
        // The order of these checks matters: saplingStands is reached only after ghost and
        // mc.level are known to be non-null.
        if (ghost == null || mc.level == null || !mc.level.dimension().equals(ghostLevel)
                || !holding(mc) || !saplingStands(mc)) return;

        if (buffers == null) buffers = MultiBufferSource.immediate(new ByteBufferBuilder(1 << 18));
        PoseStack pose = event.getPoseStack();
        Vec3 cam = event.getCamera().getPosition();
        BlockPos base = ghost.base();

        pose.pushPose();
        // Moves the origin to the sapling base relative to the camera, so the mesh can use the
        // block offsets as they are.
        pose.translate(base.getX() - cam.x, base.getY() - cam.y, base.getZ() - cam.z);
        VertexConsumer glass = buffers.getBuffer(Sheets.translucentCullBlockSheet());
        // 0xF000F0 is the packed full-bright light value, so the ghost ignores the real light;
        // alpha 0.7 keeps the world visible through it.
        TreeMesh.draw(pose, glass, ghostAt, ghostStates, mc.level, base, 0xF000F0, 0.7F);
        // Flushes the translucent batch while the translated pose is still in effect.
        buffers.endBatch(Sheets.translucentCullBlockSheet());
        pose.popPose();

        boolean[] blocked = ghost.blocked();
        VertexConsumer lines = buffers.getBuffer(RenderType.lines());
        boolean any = false;
        // Bounded by both arrays in case the blocked flags are fewer than the offsets.
        for (int i = 0; i < ghostAt.length && i < blocked.length; i++) {
            if (!blocked[i]) continue;
            any = true;

            BlockPos at = base.offset(ghostAt[i]);
            // The box is grown slightly so its lines sit just outside the block's faces, and
            // shifted by -cam because the pose is back at camera space.
            AABB box = new AABB(at).inflate(0.015).move(-cam.x, -cam.y, -cam.z);
            LevelRenderer.renderLineBox(pose, lines, box, 1.0F, 0.15F, 0.1F, 1.0F);
        }
        // Flushes the lines batch only when at least one box was drawn.
        if (any) buffers.endBatch(RenderType.lines());
    }
}
