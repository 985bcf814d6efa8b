package com.torlevik.natureworkshop.rock.client;

import com.torlevik.natureworkshop.rock.RockBlock;
import com.torlevik.natureworkshop.rock.RockBlockEntity;
import com.torlevik.natureworkshop.rock.RockShapes;
import com.torlevik.natureworkshop.rock.Rocks;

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
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.BakedModelWrapper;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.jetbrains.annotations.Nullable;

/**
 * The rockwork block's model: each rock in {@link RockBlockEntity#ROCKS} is its stone's block
 * model, shrunk to the rock's box, turned by its yaw and set on its base.
 */
final class RockModel extends BakedModelWrapper<BakedModel> {

    /** Built quads per rock list; cleared on every rebake, since they hold atlas sprites. */
    private static final Map<List<RockShapes.Rock>, List<BakedQuad>> MADE = new ConcurrentHashMap<>();

    RockModel(BakedModel placeholder) {
        super(placeholder);
    }

    static void forget() {
        MADE.clear();
    }

    @Override
    public List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side, RandomSource rand,
                                    ModelData data, @Nullable RenderType renderType) {
        if (state == null || !(state.getBlock() instanceof RockBlock)) {
            return super.getQuads(state, side, rand, data, renderType);
        }
        List<RockShapes.Rock> rocks = data.get(RockBlockEntity.ROCKS);
        // Rocks never fill a face, so nothing is culled against neighbours.
        if (side != null || rocks == null || rocks.isEmpty()) return List.of();
        return MADE.computeIfAbsent(rocks, RockModel::make);
    }

    @Override
    public TextureAtlasSprite getParticleIcon(ModelData data) {
        List<RockShapes.Rock> rocks = data.get(RockBlockEntity.ROCKS);
        return rocks == null || rocks.isEmpty() ? super.getParticleIcon(data)
                : stone(rocks.get(0)).getParticleIcon(ModelData.EMPTY);
    }

    private static BakedModel stone(RockShapes.Rock rock) {
        return Minecraft.getInstance().getBlockRenderer().getBlockModel(Rocks.stoneBlock(rock.stone()).defaultBlockState());
    }

    private static List<BakedQuad> make(List<RockShapes.Rock> rocks) {
        List<BakedQuad> out = new ArrayList<>();
        for (RockShapes.Rock rock : rocks) {
            BlockState stone = Rocks.stoneBlock(rock.stone()).defaultBlockState();
            BakedModel model = stone(rock);
            float[] e = RockShapes.extent(rock);
            double a = Math.toRadians(rock.yaw());
            float cos = (float) Math.cos(a), sin = (float) Math.sin(a);
            for (Direction d : Direction.values()) {
                // A fixed seed keeps models with random variants the same every time.
                for (BakedQuad q : model.getQuads(stone, d, RandomSource.create(42L), ModelData.EMPTY, null)) {
                    int[] v = q.getVertices().clone();
                    int stride = v.length / 4;
                    for (int i = 0; i < 4; i++) {
                        // From the unit cube, centred, to the rock's box in pixels, turned, then to block units.
                        float x = (Float.intBitsToFloat(v[i * stride]) - 0.5F) * 2F * e[0];
                        float y = Float.intBitsToFloat(v[i * stride + 1]) * e[1];
                        float z = (Float.intBitsToFloat(v[i * stride + 2]) - 0.5F) * 2F * e[2];
                        v[i * stride] = Float.floatToRawIntBits((rock.x() + x * cos - z * sin) / 16F);
                        v[i * stride + 1] = Float.floatToRawIntBits((rock.y() + y) / 16F);
                        v[i * stride + 2] = Float.floatToRawIntBits((rock.z() + x * sin + z * cos) / 16F);
                    }
                    out.add(new BakedQuad(v, -1, q.getDirection(), q.getSprite(), q.isShade()));
                }
            }
        }
        return List.copyOf(out);
    }
}
