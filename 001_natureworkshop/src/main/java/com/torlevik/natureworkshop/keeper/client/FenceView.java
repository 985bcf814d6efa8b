package com.torlevik.natureworkshop.keeper.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.torlevik.natureworkshop.keeper.Enclosures;
import com.torlevik.natureworkshop.keeper.InvisibleFenceItem;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/** The fences as seen while the fence item is held: a tinted tile over each column of ground, a
 *  line round each enclosure's edge, and the outline of the brush on the block being looked at.
 *  The enclosure under the crosshair is drawn brighter. */
@EventBusSubscriber(modid = "natureworkshop", value = Dist.CLIENT)
public final class FenceView {

    private FenceView() {}

    /** Columns farther than this from the camera, on either axis, aren't drawn. */
    private static final int NEAR = 96;

    /**
     * The list is swapped whole, never edited in place. It stays empty until the first
     * "enclosures" message.
     */
    private static List<Long2IntOpenHashMap> shown = List.of();

    /**
     * Each message replaces every enclosure shown. A message with an empty list clears them all.
     */
    static void enclosures(CompoundTag data) {
        List<Long2IntOpenHashMap> out = new ArrayList<>();
        ListTag list = data.getList("All", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) out.add(Enclosures.Enclosure.load(list.getCompound(i)).ground());
        shown = out;
    }

    @SubscribeEvent
    public static void onRender(RenderLevelStageEvent event) {
        // Only this one stage draws, so the fences are drawn once per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;

        Minecraft mc = Minecraft.getInstance();
        Player player = mc.player;
        // Only while the fence item is held in either hand.
        if (player == null) return;
        // If both hands hold the fence item, the main hand's stack wins. Its brush size is used
        // below.
        ItemStack rope = player.getMainHandItem().getItem() instanceof InvisibleFenceItem
                ? player.getMainHandItem()
                : player.getOffhandItem().getItem() instanceof InvisibleFenceItem ? player.getOffhandItem() : null;
        if (rope == null) return;

        BlockPos looked = mc.hitResult instanceof BlockHitResult hit
                && hit.getType() == HitResult.Type.BLOCK ? hit.getBlockPos() : null;

        Vec3 cam = event.getCamera().getPosition();
        PoseStack pose = event.getPoseStack();
        pose.pushPose();
        // Shifting by the camera lets world block coordinates be passed straight to quad() and
        // line().
        pose.translate(-cam.x, -cam.y, -cam.z);

        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();

        // The floor of it: one tile per column, a hair off the grass so it doesn't z-fight.
        VertexConsumer fill = buffers.getBuffer(RenderType.debugQuads());
        for (Long2IntOpenHashMap floor : shown) {
            // An enclosure counts as the one under the crosshair when it holds the looked-at
            // column. That enclosure's tiles get alpha 0x58 instead of 0x34.
            boolean close = looked != null && floor.containsKey(Enclosures.col(looked.getX(), looked.getZ()));
            int colour = close ? 0x58F2C14E : 0x34F2C14E;
            for (var e : floor.long2IntEntrySet()) {
                float x = Enclosures.colX(e.getLongKey()), z = Enclosures.colZ(e.getLongKey());
                // The map value is the height the tile sits on, and it is drawn 0.02 above it.
                float y = e.getIntValue() + 0.02f;
                // The cut-off is a square of 96 on each axis, tested column by column, not a
                // circle.
                if (Math.abs(x - cam.x) > NEAR || Math.abs(z - cam.z) > NEAR) continue;
                quad(fill, pose, x, y, z, x + 1, z + 1, colour);
            }
        }
        // The quad batch is closed before the line buffer is asked for.
        buffers.endBatch(RenderType.debugQuads());

        // And the wire round it: just the boundary, so it reads as a fence and not as a rash.
        VertexConsumer lines = buffers.getBuffer(RenderType.lines());
        for (Long2IntOpenHashMap floor : shown) {
            boolean close = looked != null && floor.containsKey(Enclosures.col(looked.getX(), looked.getZ()));
            int colour = close ? 0xFFF2C14E : 0xC0E8D8B0;
            for (var e : floor.long2IntEntrySet()) {
                int x = Enclosures.colX(e.getLongKey()), z = Enclosures.colZ(e.getLongKey());
                if (Math.abs(x - cam.x) > NEAR || Math.abs(z - cam.z) > NEAR) continue;
                // The wire at +0.04 sits just above the tiles at +0.02.
                double y = e.getIntValue() + 0.04;
                // Lined along whichever edges are not neighboured by another column of the same
                // fence, so edges shared inside an enclosure get no wire.
                if (!floor.containsKey(Enclosures.col(x, z - 1))) line(lines, pose, x, y, z, x + 1, y, z, colour);
                if (!floor.containsKey(Enclosures.col(x, z + 1))) line(lines, pose, x, y, z + 1, x + 1, y, z + 1, colour);
                if (!floor.containsKey(Enclosures.col(x - 1, z))) line(lines, pose, x, y, z, x, y, z + 1, colour);
                if (!floor.containsKey(Enclosures.col(x + 1, z))) line(lines, pose, x + 1, y, z, x + 1, y, z + 1, colour);
            }
        }

        // The brush outline on the block being looked at. Holding shift it goes red.
        if (looked != null) {
            int r = InvisibleFenceItem.brush(rope);
            int colour = player.isShiftKeyDown() ? 0xFFE05A4A : 0xFF7FD8F0;
            double y = looked.getY() + 1.06;
            // The square spans 2r + 1 blocks. With r = 2 and x = 10, it runs from 8 to 13.
            double x0 = looked.getX() - r, x1 = looked.getX() + r + 1;
            double z0 = looked.getZ() - r, z1 = looked.getZ() + r + 1;
            line(lines, pose, x0, y, z0, x1, y, z0, colour);
            line(lines, pose, x1, y, z0, x1, y, z1, colour);
            line(lines, pose, x1, y, z1, x0, y, z1, colour);
            line(lines, pose, x0, y, z1, x0, y, z0, colour);
        }

        pose.popPose();
        // Vertices are transformed as they are added, so ending the batch after popPose still
        // draws them in place.
        buffers.endBatch(RenderType.lines());
    }

    private static float partialTick(RenderLevelStageEvent event) {
        return event.getPartialTick().getGameTimeDeltaPartialTick(false);
    }

    // ----- quads and lines: two ends and a colour each -----

    private static void quad(VertexConsumer out, PoseStack pose, float x0, float y, float z0, float x1, float z1, int colour) {
        // The four corners go round the tile's edge in order, as a quad needs.
        vertex(out, pose, x0, y, z0, colour);
        vertex(out, pose, x0, y, z1, colour);
        vertex(out, pose, x1, y, z1, colour);
        vertex(out, pose, x1, y, z0, colour);
    }

    private static void vertex(VertexConsumer out, PoseStack pose, float x, float y, float z, int colour) {
        out.addVertex(pose.last(), x, y, z).setColor(colour);
    }

    private static void line(VertexConsumer out, PoseStack pose, double x0, double y0, double z0,
                             double x1, double y1, double z1, int colour) {
        var last = pose.last();
        // Line vertices carry the segment's unit direction as their normal. A zero-length segment
        // is dropped before it can divide by zero.
        float nx = (float) (x1 - x0), ny = (float) (y1 - y0), nz = (float) (z1 - z0);
        float norm = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
        if (norm < 1.0e-5f) return;
        nx /= norm; ny /= norm; nz /= norm;
        out.addVertex(last, (float) x0, (float) y0, (float) z0).setColor(colour).setNormal(last, nx, ny, nz);
        out.addVertex(last, (float) x1, (float) y1, (float) z1).setColor(colour).setNormal(last, nx, ny, nz);
    }
}
