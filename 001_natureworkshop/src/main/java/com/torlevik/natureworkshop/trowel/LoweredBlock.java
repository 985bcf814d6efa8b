package com.torlevik.natureworkshop.trowel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemInteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * A block dug down by the trowel: it shows the block it was ({@link LoweredBlockEntity#original()})
 * with its top {@link #DEPTH} pixels lower; a {@link #PUDDLE} holds water in the hollow.
 */
public class LoweredBlock extends Block implements EntityBlock {
    /** How many pixels the top sits below a full block; for a puddle, how deep its water is. */
    public static final IntegerProperty DEPTH = IntegerProperty.create("depth", 1, 15);
    public static final BooleanProperty PUDDLE = BooleanProperty.create("puddle");

    /** What the client shows at a spot it has just lowered, by packed position, until the server answers. */
    public static final Map<Long, Predicted> PREDICTED = new ConcurrentHashMap<>();

    public record Predicted(BlockState original) {}

    public LoweredBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(PUDDLE, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(DEPTH, PUDDLE);
    }

    public static boolean isPuddle(BlockState state) {
        return state.getBlock() instanceof LoweredBlock && state.getValue(PUDDLE);
    }

    /** The block a lowered block stands in for, or null for any other block. */
    public static @Nullable BlockState asOriginal(BlockGetter level, BlockPos pos, BlockState state) {
        return state.getBlock() instanceof LoweredBlock && level.getBlockEntity(pos) instanceof LoweredBlockEntity be
                ? be.original() : null;
    }

    /** A water bucket fills the hollow: the block becomes a puddle of its depth, and the bucket is emptied
     *  unless the player is creative. */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        if (!stack.is(Items.WATER_BUCKET) || state.getValue(PUDDLE)) {
            return super.useItemOn(stack, state, level, pos, player, hand, hit);
        }
        if (!level.isClientSide) {
            level.setBlock(pos, state.setValue(PUDDLE, true), UPDATE_ALL);
            if (!player.getAbilities().instabuild) player.setItemInHand(hand, new ItemStack(Items.BUCKET));
            level.playSound(null, pos, SoundEvents.BUCKET_EMPTY, SoundSource.BLOCKS, 1F, 1F);
        }
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return box(0, 0, 0, 16, 16 - state.getValue(DEPTH), 16);
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new LoweredBlockEntity(pos, state);
    }
}
