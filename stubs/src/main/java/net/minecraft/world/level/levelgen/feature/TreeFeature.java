// Stand-in for Minecraft's TreeFeature: a plain grower (straight trunk, rounded leaf crown) standing in for the game's tree shapes.
package net.minecraft.world.level.levelgen.feature;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.configurations.TreeConfiguration;

/**
 * Unlike Minecraft's trunk and foliage placers, this needs grass or dirt under each trunk column
 * and a free column through height. It then lays four leaf layers and the trunk over them. A
 * failed check places nothing.
 */
public class TreeFeature extends Feature<TreeConfiguration> {
    @Override
    public boolean place(TreeConfiguration c, WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin) {
        int width = c.wide() ? 2 : 1;
        int height = c.baseHeight() + random.nextInt(c.extraHeight() + 1);
        for (int dx = 0; dx < width; dx++) {
            for (int dz = 0; dz < width; dz++) {
                BlockState ground = level.getBlockState(origin.offset(dx, -1, dz));
                if (!ground.is(Blocks.GRASS_BLOCK) && !ground.is(Blocks.DIRT)) return false;
                for (int y = 0; y <= height; y++) if (!free(level.getBlockState(origin.offset(dx, y, dz)))) return false;
            }
        }
        int r = c.leafRadius();
        for (int dy = -2; dy <= 1; dy++) {
            int rr = dy == 1 ? Math.max(1, r - 1) : r;
            for (int dx = -rr; dx < rr + width; dx++) {
                for (int dz = -rr; dz < rr + width; dz++) {
                    boolean corner = (dx == -rr || dx == rr + width - 1) && (dz == -rr || dz == rr + width - 1);
                    BlockPos at = origin.offset(dx, height - 1 + dy, dz);
                    if (corner && (dy == 1 || random.nextInt(2) == 0) || !level.getBlockState(at).isAir()) continue;
                    level.setBlock(at, c.leaves(), FLAGS);
                }
            }
        }
        for (int dx = 0; dx < width; dx++)
            for (int dz = 0; dz < width; dz++)
                for (int y = 0; y < height; y++) level.setBlock(origin.offset(dx, y, dz), c.trunk(), FLAGS);
        return true;
    }

    private static boolean free(BlockState state) {
        return state.isAir() || state.canBeReplaced() || state.is(BlockTags.LEAVES) || state.is(BlockTags.SAPLINGS);
    }
}
