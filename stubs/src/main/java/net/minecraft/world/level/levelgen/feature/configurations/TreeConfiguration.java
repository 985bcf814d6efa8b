// Stand-in for Minecraft's TreeConfiguration, reduced to what the stand-in TreeFeature grows from.
package net.minecraft.world.level.levelgen.feature.configurations;

import net.minecraft.world.level.block.state.BlockState;

/** trunk/leaves blocks, trunk height base..base+extra, leaf radius, and a 2x2 trunk when wide. */
public record TreeConfiguration(BlockState trunk, BlockState leaves, int baseHeight, int extraHeight, int leafRadius, boolean wide) {}
