/*
 * Block behaviour for a pile of rocks whose contents live in RockBlockEntity. Its shape comes from
 * the entity, with a small slab as fallback. Empty-handed use and breaking both turn the player's
 * hit point into block-local pixels, ask the entity for the nearest rock, and change the list on
 * the server only. The entity's own change handling then syncs clients. Breaking removes the block
 * only when the pile holds at most one rock, and playerDestroy then drops whatever rocks the
 * entity still held.
 */
package com.torlevik.natureworkshop.rock;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.LevelEvent;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * The world-placed rock rubble: one block holding several rocks. Empty-handed use turns a rock by
 * 45°, sneak-use picks one up; breaking a block with more than one rock picks up the rock under
 * where the player is looking. Shape tracks the rocks, so collision follows the rubble.
 */
public class RockBlock extends Block implements EntityBlock {
    public RockBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    // Without a rock entity: a small slab so the shape is never empty
    private static final VoxelShape EMPTY = Block.box(6D, 0D, 6D, 10D, 2D, 10D);

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // The entity caches the union of the rock boxes and rebuilds it only after its list
        // changes.
        return level.getBlockEntity(pos) instanceof RockBlockEntity rocks ? rocks.shape() : EMPTY;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        if (!player.getMainHandItem().isEmpty()) {
            return InteractionResult.PASS; // holding something -> normal place-next-to
        }
        // A missing entity or an empty list lets the click fall through as for a plain block.
        if (!(level.getBlockEntity(pos) instanceof RockBlockEntity rocks) || rocks.rocks().isEmpty()) {
            return InteractionResult.PASS;
        }
        // Changes happen on the server only; the client reports success and waits for the entity's
        // block update.
        if (!level.isClientSide) {
            // Hit point in block-local pixels: a hit at (10.5, 64.25, -3.75) on block (10, 64, -4)
            // gives (8, 4, 4).
            Vec3 at = hit.getLocation().subtract(pos.getX(), pos.getY(), pos.getZ()).scale(16D);
            int i = rocks.at(at.x, at.y, at.z);
            if (i < 0) {
                return InteractionResult.PASS;
            }
            var rock = rocks.rocks().get(i);
            if (player.isShiftKeyDown()) { // sneak: bag the rock
                rocks.remove(i);
                // Creative players take the rock out of the pile without getting an item.
                if (!player.getAbilities().instabuild) {
                    popResource(level, pos, RockItem.of(rock));
                }
                level.playSound(null, pos, SoundEvents.STONE_BREAK, SoundSource.BLOCKS, 0.6F, 1.4F);
                if (rocks.rocks().isEmpty()) {
                    level.removeBlock(pos, false); // last rock gone = block gone
                }
            } else { // turn it by 45°
                // The rock is rebuilt with its yaw raised by 45 and swapped in through replace,
                // which resets the cached shape and syncs clients.
                rocks.replace(i, new RockShapes.Rock(rock.x(), rock.y(), rock.z(), rock.size(),
                        rock.yaw() + 45F, rock.shape(), rock.stone()));
                level.playSound(null, pos, SoundEvents.STONE_HIT, SoundSource.BLOCKS, 0.6F, 1.2F);
            }
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    public boolean onDestroyedByPlayer(BlockState state, Level level, BlockPos pos, Player player,
                                       boolean willHarvest, FluidState fluid) {
        // With no entity, or with zero or one rock, the break goes ahead normally and
        // playerDestroy drops what is left.
        if (level.getBlockEntity(pos) instanceof RockBlockEntity rocks && rocks.rocks().size() > 1) {
            // A stack: pick up the rock under where the player is looking, keep the rest
            if (!level.isClientSide) {
                // The player's look is re-cast one block past reach. If it still hits this block,
                // its hit point chooses the rock; otherwise the block centre does.
                HitResult look = player.pick(player.blockInteractionRange() + 1D, 1F, false);
                Vec3 at = (look instanceof BlockHitResult block && block.getBlockPos().equals(pos))
                        ? look.getLocation()
                        : Vec3.atCenterOf(pos);
                at = at.subtract(pos.getX(), pos.getY(), pos.getZ()).scale(16D);
                int i = rocks.at(at.x, at.y, at.z);
                if (i >= 0) {
                    var rock = rocks.remove(i);
                    if (!player.getAbilities().instabuild) {
                        popResource(level, pos, RockItem.of(rock));
                    }
                    level.levelEvent(LevelEvent.PARTICLES_DESTROY_BLOCK, pos,
                            Block.getId(Rocks.stoneBlock(rock.stone()).defaultBlockState()));
                }
            }
            // Returning false keeps the block and its entity, so the other rocks stay in place.
            return false; // block survives
        }
        return super.onDestroyedByPlayer(state, level, pos, player, willHarvest, fluid);
    }

    @Override
    public void playerDestroy(Level level, Player player, BlockPos pos, BlockState state,
                              @Nullable BlockEntity blockEntity, ItemStack tool) {
        super.playerDestroy(level, player, pos, state, blockEntity, tool);
        // The entity is passed in after the block is gone, so its list still holds the remaining
        // rocks, and each one drops as an item.
        if (blockEntity instanceof RockBlockEntity rocks) { // drop every remaining rock
            for (var rock : rocks.rocks()) {
                popResource(level, pos, RockItem.of(rock));
            }
        }
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new RockBlockEntity(pos, state);
    }
}
