package com.torlevik.natureworkshop.trowel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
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
 * with its top {@link #DEPTH} pixels lower. A water bucket fills the hollow into a puddle.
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
        registerDefaultState(stateDefinition.any().setValue(DEPTH, 2).setValue(PUDDLE, false));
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

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return box(0, 0, 0, 16, 16 - state.getValue(DEPTH), 16);
    }

    /** Used with a water bucket in the main hand, the hollow fills into a puddle. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        if (!player.getMainHandItem().is(Items.WATER_BUCKET) || state.getValue(PUDDLE)) return InteractionResult.PASS;
        if (!level.isClientSide) {
            level.setBlock(pos, state.setValue(PUDDLE, true), 3);
            if (!player.getAbilities().instabuild) player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BUCKET));
            level.playSound(null, pos, SoundEvents.BUCKET_EMPTY, SoundSource.BLOCKS, 1.0F, 1.0F);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new LoweredBlockEntity(pos, state);
    }
}
