// Stand-in for the biomepalette library's BlockStandIn: blocks that stand in for another answer the block they replace.
package com.torlevik.biomepalette.api;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public final class BlockStandIn {
	/** Answers the block a state at pos stands in for, or null when it stands in for nothing. */
	@FunctionalInterface
	public interface Lookup {
		@Nullable
		BlockState original(BlockGetter level, BlockPos pos, BlockState state);
	}

	private static final List<Lookup> LOOKUPS = new ArrayList<>();

	private BlockStandIn() {}

	public static void register(Lookup lookup) {
		LOOKUPS.add(lookup);
	}

	/** The block the palette sees at pos: the original of a stand-in, else the block there. */
	public static BlockState resolve(BlockGetter level, BlockPos pos) {
		BlockState state = level.getBlockState(pos);
		for (Lookup lookup : LOOKUPS) {
			BlockState original = lookup.original(level, pos, state);
			if (original != null) return original;
		}
		return state;
	}
}
