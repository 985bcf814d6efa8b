package com.torlevik.natureworkshop.rock;

import com.torlevik.natureworkshop.rock.client.RockClient;
import com.torlevik.natureworkshop.zoo.Zoo;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * A pocketful of made rocks. Right-click the ground and one falls where you
 * point; right-click a rockwork ledge and one joins it; right-click a block
 * while crouching and the bag takes on that block's stone. Right-click in
 * the air to open the tray and roll the next one. Always the same item — the
 * stone, size and shape live on the stack.
 */
public class RockItem extends Item {

    public RockItem(Properties props) {
        super(props);
    }

    /**
     * Returns the stored id only if it still names a usable block, otherwise the first entry of
     * Rocks.STONES, so a missing or stale "Stone" never reaches rendering or placement.
     */
    public static String stone(ItemStack stack) {
        return Rocks.stone(Zoo.data(stack).getString("Stone"));
    }

    /**
     * The default of 3 applies only when "Size" is absent. A stored 0 or negative clamps to 2, and
     * anything over 16 clamps to 16.
     */
    public static int size(ItemStack stack) {
        CompoundTag t = Zoo.data(stack);
        return t.contains("Size") ? Math.max(2, Math.min(16, t.getInt("Size"))) : 3;
    }

    /**
     * floorMod wraps out-of-range values, so -1 maps to the last shape rather than failing. A
     * missing "Shape" reads as 0.
     */
    public static int shape(ItemStack stack) {
        return Math.floorMod(Zoo.data(stack).getInt("Shape"), RockShapes.NAMES.length);
    }

    public static ItemStack of(RockShapes.Rock rock) {
        ItemStack stack = new ItemStack(Rocks.ROCK_ITEM.get());
        set(stack, rock.stone(), rock.size(), rock.shape());
        return stack;
    }

    public static void set(ItemStack stack, String stone, int size, int shape) {
        // This builds a fresh tag, so the stack's data afterwards holds only these three keys,
        // each already normalised.
        CompoundTag t = new CompoundTag();
        t.putString("Stone", Rocks.stone(stone));
        t.putInt("Size", Math.max(2, Math.min(16, size)));
        t.putInt("Shape", Math.floorMod(shape, RockShapes.NAMES.length));
        Zoo.setData(stack, t);
    }

    @Override
    public Component getName(ItemStack stack) {
        Block block = Rocks.stoneBlock(stone(stack));
        return Component.translatable("item.natureworkshop.rockwork.of", block.getName(),
                Component.translatable("item.natureworkshop.rockwork.shape." + RockShapes.NAMES[shape(stack)]));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // Only the client opens the tray; the server leaves the stack untouched and both sides
        // report success.
        if (level.isClientSide) {
            RockClient.openTray(hand == InteractionHand.MAIN_HAND);
        }
        return InteractionResultHolder.sidedSuccess(player.getItemInHand(hand), level.isClientSide);
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        Level level = ctx.getLevel();
        Player player = ctx.getPlayer();

        // Crouch to sample the stone of the clicked block, keeping size and shape.
        if (player != null && player.isShiftKeyDown()) {
            BlockState sample = level.getBlockState(ctx.getClickedPos());
            // An unusable block fails on both sides, so the bag keeps its previous stone.
            if (!Rocks.usable(sample.getBlock())) return InteractionResult.FAIL;
            if (!level.isClientSide) {
                ItemStack stack = ctx.getItemInHand();
                set(stack, BuiltInRegistries.BLOCK.getKey(sample.getBlock()).toString(),
                    size(stack), shape(stack));
                level.playSound(null, ctx.getClickedPos(), SoundEvents.STONE_HIT, SoundSource.PLAYERS, 0.7f, 1.4f);
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }

        // Where the click lands: just outside the face you hit, if that space can take a rock.
        Direction face = ctx.getClickedFace();
        // The click point lies exactly on the block boundary. Pushing it 0.002 outward makes
        // containing() pick the space in front of the face; a top face at y=64.0 becomes 64.002,
        // the block above.
        Vec3 p = ctx.getClickLocation().add(face.getStepX() * 0.002, face.getStepY() * 0.002,
                                            face.getStepZ() * 0.002);
        BlockPos space = BlockPos.containing(p);
        BlockState there = level.getBlockState(space);
        boolean rocks = there.getBlock() instanceof RockBlock;
        // A rockwork space is accepted even though it is not replaceable, so rocks can pile into
        // it.
        if (!rocks && !there.canBeReplaced()) return InteractionResult.FAIL;
        // The client stops here; only the server places the rock.
        if (level.isClientSide) return InteractionResult.SUCCESS;

        // Position in sixteenths within the space, kept in 1..15 so the rock's centre stays
        // inside. An offset of 0.97 gives 15.52, rounds to 16, then clamps to 15.
        float x = Math.round((p.x - space.getX()) * 16.0);
        float z = Math.round((p.z - space.getZ()) * 16.0);
        x = Math.max(1f, Math.min(15f, x));
        z = Math.max(1f, Math.min(15f, z));
        // Clicking a side wall drops the rock onto the ledge, not up through it.
        float y = face == Direction.UP ? (float) Math.max(0.0, (p.y - space.getY()) * 16.0) : 0f;

        RockBlockEntity holder = null;
        if (rocks && level.getBlockEntity(space) instanceof RockBlockEntity be) {
            holder = be;
            // A side click stacks onto whatever rockwork already stands at this x,z. A top click
            // keeps its own height.
            y = Math.max(y, face == Direction.UP ? 0f : be.top(x, z));
        }
        if (holder == null) {
            // Ground to build on: solid beneath, rockwork beneath, or anything not replaceable.
            if (!level.getBlockState(space.below()).isFaceSturdy(level, space.below(), Direction.UP)
                    && !(level.getBlockState(space.below()).getBlock() instanceof RockBlock)
                    && level.getBlockState(space.below()).canBeReplaced()) {
                return InteractionResult.FAIL;
            }
            level.setBlock(space, Rocks.ROCK.get().defaultBlockState(), Block.UPDATE_ALL);
            // The rockwork block entity is looked up only after the block is set.
            if (!(level.getBlockEntity(space) instanceof RockBlockEntity be)) return InteractionResult.FAIL;
            holder = be;
        }

        ItemStack stack = ctx.getItemInHand();
        float facing = player == null ? 0f : player.getYRot();
        // The yaw is the player's facing jittered by up to 15 degrees either way.
        float yaw = facing + (level.random.nextFloat() - 0.5f) * 30f;
        // y is rounded to half-sixteenths, so 3.3 becomes 3.5. If add refuses the rock, no item is
        // used.
        if (!holder.add(new RockShapes.Rock(x, Math.round(y * 2f) / 2f, z,
                size(stack), yaw, shape(stack), stone(stack)))) {
            return InteractionResult.FAIL;
        }
        // Read before the stack shrinks: the last rock's emptied stack no longer has its size.
        int size = size(stack);
        // Creative players keep the item, and a null player always pays one.
        if (player == null || !player.getAbilities().instabuild) stack.shrink(1);
        // Smaller rocks sound higher, from pitch 1.42 at size 2 down to 1.0 at size 16.
        level.playSound(null, space, SoundEvents.STONE_PLACE, SoundSource.BLOCKS, 0.8f,
                        1.0f + (16 - size) * 0.03f);
        return InteractionResult.CONSUME;
    }
}
