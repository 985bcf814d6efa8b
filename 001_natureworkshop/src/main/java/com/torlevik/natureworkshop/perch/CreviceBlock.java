/*
 * Defines a block that can stand only under a non-air block and turns to air when the block above
 * changes so that it can no longer stand. Its shape is a fixed thin slab at the top of its space,
 * and it hands empty-hand use and its block entity over to the perch code.
 */
package com.torlevik.natureworkshop.perch;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * A bat crevice: a crack set into the underside of the block above, where bats hang. It holds a
 * {@link PerchBlockEntity} like a branch does, and drops when the block above goes.
 */
public class CreviceBlock extends Block implements EntityBlock {
    /** The hanging chunks, flush with the ceiling (CreviceModel draws them 16 - 2.5 and up). */
    private static final VoxelShape SHAPE = box(0.5, 13.0, 0.5, 15.5, 16.0, 15.5);

    public CreviceBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // Any non-air block above counts, whether it is solid or not.
        return !level.getBlockState(pos.above()).isAir();
    }

    @Override
    public BlockState updateShape(BlockState state, Direction from, BlockState neighbour, LevelAccessor level,
                                  BlockPos pos, BlockPos neighbourPos) {
        // Only updates from the block above are checked; changes on the other sides keep the state
        // as it is.
        return from == Direction.UP && !state.canSurvive(level, pos) ? Blocks.AIR.defaultBlockState() : state;
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // In sixteenths of a block, the box runs from 13 to 16 in height and is inset by 0.5 on
        // each side, so it fills the top three pixels.
        return SHAPE;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        // PerchEvents.use passes whenever the main hand holds an item, and opens the settings only
        // on the client.
        return PerchEvents.use(level, pos, player);
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new PerchBlockEntity(pos, state);
    }
}
