// Stand-in for Minecraft's HugeFungusFeature: a stem with a flat hat, only on its base block.
package net.minecraft.world.level.levelgen.feature;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;

public class HugeFungusFeature extends Feature<HugeFungusConfiguration> {
    @Override
    public boolean place(HugeFungusConfiguration c, WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin) {
        if (level.getBlockState(origin.below()) != c.validBaseState) return false;
        int height = 4 + random.nextInt(9);
        for (int dx = -2; dx <= 2; dx++)
            for (int dz = -2; dz <= 2; dz++) level.setBlock(origin.offset(dx, height, dz), c.hatState, FLAGS);
        for (int y = 0; y < height; y++) level.setBlock(origin.offset(0, y, 0), c.stemState, FLAGS);
        return true;
    }
}
