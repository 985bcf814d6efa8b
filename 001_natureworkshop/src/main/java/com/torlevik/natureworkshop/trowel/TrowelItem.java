package com.torlevik.natureworkshop.trowel;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The trowel: use on a full block to dig its top down, keeping what it was. The client shows the
 * dug block at once and keeps its guess in {@link LoweredBlock#PREDICTED} until the server answers.
 */
public class TrowelItem extends Item {
    public TrowelItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        Level level = ctx.getLevel();
        BlockPos pos = ctx.getClickedPos();
        BlockState state = level.getBlockState(pos);
        if (!lowerable(state, level, pos)) return InteractionResult.PASS;
        if (level.isClientSide) LoweredBlock.PREDICTED.put(pos.asLong(), new LoweredBlock.Predicted(state));
        level.setBlock(pos, Trowel.LOWERED_BLOCK.get().defaultBlockState(), Block.UPDATE_ALL);
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof LoweredBlockEntity be) be.setOriginal(state);
        level.playSound(ctx.getPlayer(), pos, SoundEvents.SHOVEL_FLATTEN, SoundSource.BLOCKS, 0.8F, 1.2F);
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /** A plain full block drawn from a model, with no block entity of its own. */
    private static boolean lowerable(BlockState state, Level level, BlockPos pos) {
        return !state.isAir() && !(state.getBlock() instanceof EntityBlock)
                && state.getRenderShape() == RenderShape.MODEL && Block.isShapeFullBlock(state.getShape(level, pos));
    }
}
