// Stand-in for Minecraft's Feature: places a configured structure (here: trees) into a world.
package net.minecraft.world.level.levelgen.feature;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;

public abstract class Feature<FC> {
    public static final TreeFeature TREE = new TreeFeature();

    /** Flags features place blocks with: clients told, no shape updates. */
    protected static final int FLAGS = 2 | 16;

    public abstract boolean place(FC config, WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin);
}
