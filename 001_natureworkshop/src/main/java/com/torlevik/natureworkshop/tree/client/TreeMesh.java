/*
 * Renders block states by taking quads from each state's baked model and writing them straight to
 * a VertexConsumer. Both draw paths skip air, drop a side whose neighbour in the same array is the
 * same block or renders solid, reseed the random source with 42 before each quad query so random
 * model variants stay the same between frames, and turn a tinted quad's packed colour into 0–1
 * floats. draw redoes all of this on every call, pushes a pose for each block and can sample biome
 * tints from a level. drawPlain builds its face list once per key through faces and then replays
 * it at full opacity with default tints.
 */
package com.torlevik.natureworkshop.tree.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.jetbrains.annotations.Nullable;

/** Draws block states straight from their baked models, outside the chunk renderer. */
final class TreeMesh {

    private TreeMesh() {}

    /**
     * Index -1 in the loops below stands for the null side, the model's quads that are never
     * culled.
     */
    private static final Direction[] SIDES = Direction.values();

    /**
     * One quad fixed at a block offset, with its tint already turned into floats.
     */
    private record Face(int x, int y, int z, BakedQuad quad, float r, float g, float b) {}

    // Faces built once per key; dropped when the key is no longer referenced.
    private static final Map<Object, List<Face>> FACES = Collections.synchronizedMap(new WeakHashMap<>());

    /** Draws the cached faces for {@code key} at full opacity, tinted without a world. */
    static void drawPlain(Object key, PoseStack pose, VertexConsumer out, BlockPos[] at, BlockState[] states, int light) {
        // The key is compared by equals; as long as the map keeps an entry for it, later calls
        // with changed at or states still replay the old faces.
        List<Face> faces = FACES.computeIfAbsent(key, unused -> faces(at, states));
        // lx = Integer.MIN_VALUE marks that no pose is pushed yet; faces come grouped by block, so
        // the pose is pushed once per block rather than once per quad.
        int lx = Integer.MIN_VALUE, ly = 0, lz = 0;
        PoseStack.Pose last = pose.last();
        for (Face f : faces) {
            if (f.x != lx || f.y != ly || f.z != lz) {
                // Pops before pushing so the stack holds at most one extra entry.
                if (lx != Integer.MIN_VALUE) pose.popPose();
                pose.pushPose();
                pose.translate(f.x, f.y, f.z);
                last = pose.last();
                lx = f.x;
                ly = f.y;
                lz = f.z;
            }
            out.putBulkData(last, f.quad, f.r, f.g, f.b, 1.0F, light, OverlayTexture.NO_OVERLAY);
        }
        // Balances the last push; with no faces nothing was pushed.
        if (lx != Integer.MIN_VALUE) pose.popPose();
    }

    private static List<Face> faces(BlockPos[] at, BlockState[] states) {
        Map<BlockPos, BlockState> by = new HashMap<>();
        // If two entries share a position, the later state is the one used for culling.
        for (int i = 0; i < at.length; i++) by.put(at[i], states[i]);

        Minecraft mc = Minecraft.getInstance();
        RandomSource random = RandomSource.create();
        List<Face> out = new ArrayList<>();
        for (int i = 0; i < at.length; i++) {
            BlockState state = states[i];
            if (state.isAir()) continue;
            BakedModel model = mc.getBlockRenderer().getBlockModel(state);
            // s = -1 yields the null side; those quads are kept even when every neighbour is
            // solid.
            for (int s = -1; s < SIDES.length; s++) {
                Direction side = s < 0 ? null : SIDES[s];
                // A face pressed against its twin or a solid block never shows.
                if (side != null && hidden(state, by.get(at[i].relative(side)))) continue;
                // Same seed for each side, so every call picks the same quads from random variant
                // models.
                random.setSeed(42L);
                for (BakedQuad quad : model.getQuads(state, side, random, ModelData.EMPTY, null)) {
                    float r = 1.0F;
                    float g = 1.0F;
                    float b = 1.0F;
                    if (quad.isTinted()) {
                        // With no level or position the colour handler falls back to its default;
                        // for example c = 0x48B518 gives r = 72/255 ≈ 0.28, g = 181/255 ≈ 0.71, b
                        // = 24/255 ≈ 0.09.
                        int c = mc.getBlockColors().getColor(state, null, null, quad.getTintIndex());
                        r = ((c >> 16) & 0xFF) / 255.0F;
                        g = ((c >> 8) & 0xFF) / 255.0F;
                        b = (c & 0xFF) / 255.0F;
                    }
                    out.add(new Face(at[i].getX(), at[i].getY(), at[i].getZ(), quad, r, g, b));
                }
            }
        }

        return out;
    }

    /** Draws {@code states} at their offsets {@code at}, culling faces shared between twins; biome tints
     * sample the world when {@code level} is given, else the default colours. */
    static void draw(
            PoseStack pose,
            VertexConsumer out,
            BlockPos[] at,
            BlockState[] states,
            @Nullable BlockAndTintGetter level,
            BlockPos origin,
            int light,
            float alpha) {
        Map<BlockPos, BlockState> by = new HashMap<>();
        // Rebuilt on every call: this path keeps no cache.
        for (int i = 0; i < at.length; i++) by.put(at[i], states[i]);

        Minecraft mc = Minecraft.getInstance();
        RandomSource random = RandomSource.create();
        for (int i = 0; i < at.length; i++) {
            BlockState state = states[i];
            if (state.isAir()) continue;
            BakedModel model = mc.getBlockRenderer().getBlockModel(state);
            // World position used only for tint sampling; drawing stays relative to the caller's
            // pose.
            BlockPos world = origin.offset(at[i]);

            pose.pushPose();
            pose.translate(at[i].getX(), at[i].getY(), at[i].getZ());
            PoseStack.Pose last = pose.last();
            for (int s = -1; s < SIDES.length; s++) {
                Direction side = s < 0 ? null : SIDES[s];
                if (side != null && hidden(state, by.get(at[i].relative(side)))) continue;
                random.setSeed(42L);
                for (BakedQuad quad : model.getQuads(state, side, random, ModelData.EMPTY, null)) {
                    float r = 1.0F;
                    float g = 1.0F;
                    float b = 1.0F;
                    if (quad.isTinted()) {
                        int c = mc.getBlockColors()
                                .getColor(state, level, level == null ? null : world, quad.getTintIndex());
                        r = ((c >> 16) & 0xFF) / 255.0F;
                        g = ((c >> 8) & 0xFF) / 255.0F;
                        b = (c & 0xFF) / 255.0F;
                    }
                    out.putBulkData(last, quad, r, g, b, alpha, light, OverlayTexture.NO_OVERLAY);
                }
            }
            pose.popPose();
        }
    }

    private static boolean hidden(BlockState self, @Nullable BlockState next) {
        // Only neighbours inside the drawn arrays count; a real world block beside the shape never
        // hides a face.
        if (next == null || next.isAir()) return false;
        // Same block, such as leaves against leaves, hides the shared face on both sides.
        if (next.getBlock() == self.getBlock()) return true;
        // Solidity is tested against an empty getter at the origin, so it depends only on the
        // neighbour's state.
        return next.isSolidRender(EmptyBlockGetter.INSTANCE, BlockPos.ZERO);
    }
}
