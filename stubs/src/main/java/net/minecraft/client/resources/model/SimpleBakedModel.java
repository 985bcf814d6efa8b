// Stand-in for Minecraft's SimpleBakedModel: a full cube, one quad a side, every side the same sprite.
package net.minecraft.client.resources.model;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.jetbrains.annotations.Nullable;

public class SimpleBakedModel implements BakedModel {
    private final TextureAtlasSprite sprite;
    private final Map<Direction, BakedQuad> faces = new EnumMap<>(Direction.class);

    /**
     * Builds a unit cube from one sprite and tint; Minecraft's constructor takes ready quad lists,
     * lighting flags, transforms and overrides.
     */
    public SimpleBakedModel(TextureAtlasSprite sprite, int tint) {
        this.sprite = sprite;
        for (Direction d : Direction.values()) faces.put(d, face(d, tint));
    }

    private BakedQuad face(Direction d, int tint) {
        // Corners counter-clockwise seen from outside the face.
        int[][] c = switch (d) {
            case DOWN -> new int[][] {{0, 0, 1}, {0, 0, 0}, {1, 0, 0}, {1, 0, 1}};
            case UP -> new int[][] {{0, 1, 0}, {0, 1, 1}, {1, 1, 1}, {1, 1, 0}};
            case NORTH -> new int[][] {{1, 1, 0}, {1, 0, 0}, {0, 0, 0}, {0, 1, 0}};
            case SOUTH -> new int[][] {{0, 1, 1}, {0, 0, 1}, {1, 0, 1}, {1, 1, 1}};
            case WEST -> new int[][] {{0, 1, 0}, {0, 0, 0}, {0, 0, 1}, {0, 1, 1}};
            case EAST -> new int[][] {{1, 1, 1}, {1, 0, 1}, {1, 0, 0}, {1, 1, 0}};
        };
        float[][] uv = {{sprite.getU0(), sprite.getV0()}, {sprite.getU0(), sprite.getV1()},
            {sprite.getU1(), sprite.getV1()}, {sprite.getU1(), sprite.getV0()}};
        int[] data = new int[32];
        for (int i = 0; i < 4; i++) {
            for (int k = 0; k < 3; k++) data[i * 8 + k] = Float.floatToRawIntBits(c[i][k]);
            data[i * 8 + 3] = -1;
            data[i * 8 + 4] = Float.floatToRawIntBits(uv[i][0]);
            data[i * 8 + 5] = Float.floatToRawIntBits(uv[i][1]);
        }
        return new BakedQuad(data, tint, d, sprite, true);
    }

    @Override
    public List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side, RandomSource rand,
                                    ModelData data, @Nullable RenderType renderType) {
        return side == null ? List.of() : List.of(faces.get(side));
    }

    @Override
    public TextureAtlasSprite getParticleIcon(ModelData data) { return sprite; }
}
