// Stand-in for the terrariums library's GlassPanelBlock: a glass panel that may hold water up to a depth of 8.
package com.torlevik.terrariums.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

public class GlassPanelBlock extends Block {
	/** Water height in the panel, in eighths of a block; 8 is full. */
	public static final IntegerProperty WATER_DEPTH = IntegerProperty.create("water_depth", 1, 8);
	public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;

	public GlassPanelBlock(Properties properties) {
		super(properties);
		registerDefaultState(defaultBlockState().setValue(WATER_DEPTH, 8).setValue(WATERLOGGED, false));
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(WATER_DEPTH, WATERLOGGED);
	}

	@Override
	protected FluidState getFluidState(BlockState state) {
		// The held water's amount is the panel's depth; a full panel holds a source.
		if (!state.getValue(WATERLOGGED)) return super.getFluidState(state);
		int depth = state.getValue(WATER_DEPTH);
		return depth >= 8 ? Fluids.WATER.defaultFluidState() : Fluids.WATER.flowing(depth, false);
	}
}
