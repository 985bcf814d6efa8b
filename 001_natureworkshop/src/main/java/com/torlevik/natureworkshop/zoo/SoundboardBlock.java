/*
 * A block whose SoundboardBlockEntity plays its armed call on the server when a neighbour signal
 * turns on. Using it with an empty hand opens the arming screen on the client. neighborChanged
 * keeps the last power state it saw in the entity's wasPowered field, so it only reacts when that
 * state changes.
 */
package com.torlevik.natureworkshop.zoo;

import com.torlevik.natureworkshop.zoo.client.ZooClient;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The soundboard: a redstone signal coming on plays its armed call once;
 * using it opens the screen that arms it.
 */
public class SoundboardBlock extends Block implements EntityBlock
{
    public SoundboardBlock(final Properties props) {
        super(props);
    }

    @Override
    public BlockEntity newBlockEntity(final BlockPos pos, final BlockState state) {
        return new SoundboardBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useWithoutItem(final BlockState state, final Level level, final BlockPos pos,
                                               final Player player, final BlockHitResult hit) {
        // Opens the screen on the client only. The server just returns CONSUME, and the client
        // returns SUCCESS.
        if (level.isClientSide) ZooClient.soundboard(pos);
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void neighborChanged(final BlockState state, final Level level, final BlockPos pos, final Block from,
                                   final BlockPos fromPos, final boolean moving) {
        // Skipped on the client, and skipped when the entity at this position is not a soundboard.
        if (level.isClientSide || !(level.getBlockEntity(pos) instanceof SoundboardBlockEntity board)) return;
        final boolean powered = level.hasNeighborSignal(pos);
        // If the power state hasn't changed, neither the stored flag nor the sound changes.
        if (powered == board.wasPowered) return;
        board.wasPowered = powered;
        board.setChanged();
        // Only the rising edge calls; a signal held on stays quiet.
        if (powered) board.call(level);
    }
}
