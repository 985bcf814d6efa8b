package com.torlevik.natureworkshop.trowel.client;

import com.torlevik.natureworkshop.trowel.LoweredBlock;
import com.torlevik.natureworkshop.trowel.LoweredBlockEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.ChunkRenderTypeSet;
import net.neoforged.neoforge.client.model.BakedModelWrapper;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.jetbrains.annotations.Nullable;

/**
 * The lowered block's model: the shown block's own quads pressed down to the lowered height, and
 * for a puddle a water surface near the rim, tinted with tint index 7000 (the water colour).
 */
public final class LoweredModel extends BakedModelWrapper<BakedModel> {

    static final int WATER_TINT = 7000;

    /** Quads per lowered state and shown state: the six culled faces by ordinal, then the unculled, then the water. */
    private record Key(BlockState state, BlockState shown) {}

    private static final Map<Key, List<List<BakedQuad>>> MADE = new ConcurrentHashMap<>();

    public LoweredModel(BakedModel placeholder) {
        super(placeholder);
        MADE.clear();
    }

    @Override
    public ChunkRenderTypeSet getRenderTypes(BlockState state, RandomSource rand, ModelData data) {
        return ChunkRenderTypeSet.of(RenderType.cutoutMipped(), RenderType.translucent());
    }

    @Override
    public TextureAtlasSprite getParticleIcon(ModelData data) {
        return model(shown(data)).getParticleIcon(ModelData.EMPTY);
    }

    @Override
    public List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side, RandomSource rand,
                                    ModelData data, @Nullable RenderType renderType) {
        if (state == null || !(state.getBlock() instanceof LoweredBlock)) {
            return super.getQuads(state, side, rand, data, renderType);
        }
        List<List<BakedQuad>> made = MADE.computeIfAbsent(new Key(state, shown(data)), LoweredModel::make);
        // The water goes in the translucent pass; the block in the other.
        if (renderType == RenderType.translucent()) return side == null ? made.get(7) : List.of();
        return made.get(side == null ? 6 : side.ordinal());
    }

    private static BlockState shown(ModelData data) {
        BlockState shown = data.get(LoweredBlockEntity.SHOWN);
        return shown == null ? Blocks.DIRT.defaultBlockState() : shown;
    }

    private static BakedModel model(BlockState state) {
        return Minecraft.getInstance().getBlockRenderer().getBlockModel(state);
    }

    private static List<List<BakedQuad>> make(Key key) {
        float top = 1F - key.state().getValue(LoweredBlock.DEPTH) / 16F;
        BakedModel model = model(key.shown());
        List<List<BakedQuad>> out = new ArrayList<>();
        for (int i = 0; i < 8; i++) out.add(new ArrayList<>());
        BakedQuad lid = null;
        for (Direction side : new Direction[] {Direction.DOWN, Direction.UP, Direction.NORTH, Direction.SOUTH,
                Direction.WEST, Direction.EAST, null}) {
            for (BakedQuad q : model.getQuads(key.shown(), side, RandomSource.create(42L), ModelData.EMPTY, null)) {
                // The top no longer meets the block above, so it is never culled.
                out.get(side == null || side == Direction.UP ? 6 : side.ordinal()).add(moved(q, top, null));
                if (side == Direction.UP && lid == null) lid = q;
            }
        }
        if (lid != null && key.state().getValue(LoweredBlock.PUDDLE)) {
            TextureAtlasSprite water = model(Blocks.WATER.defaultBlockState()).getParticleIcon(ModelData.EMPTY);
            out.get(7).add(moved(lid, 15.5F / 16F, water));
        }
        return out;
    }

    /**
     * A copy of a quad with every height scaled by {@code top}; or, given a sprite, laid flat at
     * height {@code top} with that sprite's texture and the water tint.
     */
    private static BakedQuad moved(BakedQuad q, float top, @Nullable TextureAtlasSprite to) {
        int[] v = q.getVertices().clone();
        int stride = v.length / 4;
        TextureAtlasSprite from = q.getSprite();
        for (int i = 0; i < 4; i++) {
            int at = i * stride;
            v[at + 1] = Float.floatToRawIntBits(to == null ? Float.intBitsToFloat(v[at + 1]) * top : top);
            if (to != null) {
                v[at + 4] = Float.floatToRawIntBits(remap(Float.intBitsToFloat(v[at + 4]), from.getU0(), from.getU1(), to.getU0(), to.getU1()));
                v[at + 5] = Float.floatToRawIntBits(remap(Float.intBitsToFloat(v[at + 5]), from.getV0(), from.getV1(), to.getV0(), to.getV1()));
            }
        }
        return to == null ? new BakedQuad(v, q.getTintIndex(), q.getDirection(), from, q.isShade())
                : new BakedQuad(v, WATER_TINT, Direction.UP, to, q.isShade());
    }

    /** A texture coordinate moved from one sprite's span of the atlas to another's. */
    private static float remap(float c, float lo, float hi, float toLo, float toHi) {
        return toLo + (hi == lo ? 0F : (c - lo) / (hi - lo)) * (toHi - toLo);
    }
}
