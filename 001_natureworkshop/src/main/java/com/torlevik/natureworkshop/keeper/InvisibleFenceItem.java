/*
 * Handles a fence-painting item. A ground click gathers a square of standing heights around the
 * clicked block, either paints them into the level's Enclosures or erases them, and then sends
 * nearby enclosure data to the clicker. Clicking an animal ties it to, or unties it from, the
 * enclosure under it, with sparks or smoke. A plain use opens the screen from Enclosures.screen.
 * Brush size and mode live in the stack's Zoo data, and a per-player tick re-sends nearby
 * enclosures each second while the item is held.
 */
package com.torlevik.natureworkshop.keeper;

import com.torlevik.natureworkshop.zoo.Zoo;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/** Paints enclosure cells onto the ground with a square brush (or erases them when sneaking or in
 *  erase mode), ties an animal to the enclosure it stands in, and opens the enclosure screen. */
@EventBusSubscriber(modid = "natureworkshop")
public class InvisibleFenceItem extends Item {
    public InvisibleFenceItem(Properties properties) {
        super(properties);
    }

    /**
     * Brush radius is read from the stack data and clamped to 0..2. An absent key reads as 0, so a
     * new fence paints a single column.
     */
    public static int brush(ItemStack stack) {
        return Math.max(0, Math.min(2, Zoo.data(stack).getInt("Brush")));
    }

    /**
     * Mode is clamped to 0..1. useOn treats 1 as erase, so an unset stack paints.
     */
    public static int mode(ItemStack stack) {
        return Math.max(0, Math.min(1, Zoo.data(stack).getInt("Mode")));
    }

    /**
     * Edits a copy of the stack data and writes it back through Zoo.setData, rather than changing
     * the tag that Zoo.data returned. Brush is clamped to the same 0..2 that brush() reads.
     */
    static void settings(ItemStack stack, int brush, int mode) {
        CompoundTag tag = Zoo.data(stack).copy();
        tag.putInt("Brush", Math.max(0, Math.min(2, brush)));
        tag.putInt("Mode", Math.max(0, Math.min(2, mode)));
        Zoo.setData(stack, tag);
    }

    /**
     * The main hand wins when both hands hold a fence. Returns ItemStack.EMPTY when neither does,
     * so callers never get null.
     */
    static ItemStack held(Player player) {
        if (player.getMainHandItem().getItem() instanceof InvisibleFenceItem) return player.getMainHandItem();
        if (player.getOffhandItem().getItem() instanceof InvisibleFenceItem) return player.getOffhandItem();
        return ItemStack.EMPTY;
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        Level level = ctx.getLevel();
        // The client only reports success so the arm swings; all world edits happen on the server.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        ServerLevel server = (ServerLevel) level;
        // A side or bottom click targets the block under the neighbour on that side. For example,
        // a click on the north face of (0,64,0) gives ground (0,63,-1).
        BlockPos ground = ctx.getClickedFace() == Direction.UP
                ? ctx.getClickedPos()
                : ctx.getClickedPos().relative(ctx.getClickedFace()).below();
        int r = brush(ctx.getItemInHand());
        int mode = mode(ctx.getItemInHand());
        // Keyed by the packed column from Enclosures.col and valued by the standing y that top()
        // finds. Radius 1 tries a 3x3 square of 9 columns; radius 2 tries a 5x5 square of 25.
        Map<Long, Integer> cells = new HashMap<>();
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                Integer top = top(server, ground.getX() + dx, ground.getY(), ground.getZ() + dz);
                if (top != null) cells.put(Enclosures.col(ground.getX() + dx, ground.getZ() + dz), top);
            }
        }
        // If no column in the square has standing room, nothing is painted or erased.
        if (cells.isEmpty()) return InteractionResult.FAIL;
        Player player = ctx.getPlayer();
        Enclosures all = Enclosures.get(server);
        // Sneaking forces erase even in paint mode. With no player, only the stored mode decides.
        if ((player != null && player.isShiftKeyDown()) || mode == 1) {
            all.erase(cells.keySet());
            sound(level, ground, SoundEvents.WOOL_BREAK, 1.2F);
        } else {
            // A null from paint ends the use as a failure, with no sound and no screen update.
            if (all.paint(cells) == null) return InteractionResult.FAIL;
            sound(level, ground, SoundEvents.WOOL_PLACE, 1.4F);
        }
        // Sends the clicker the refreshed nearby enclosures at once, instead of waiting for the
        // once-a-second tick.
        if (player instanceof ServerPlayer sp) Keepers.open(sp, Enclosures.near(sp));
        return InteractionResult.CONSUME;
    }

    /** The standing-surface y for a brushed column: first head-clear, ground-stable spot near the
     *  click height, or null if there isn't one. */
    private static Integer top(ServerLevel level, int x, int y, int z) {
        // Scans eight heights from y+3 down to y-4, top first, so the highest usable surface in
        // that window wins. For example, a click on the top of a floor block at y=63 skips 66, 65
        // and 64 as air and returns 64.
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        for (int dy = 3; dy >= -4; dy--) {
            at.set(x, y + dy, z);
            BlockState here = level.getBlockState(at);
            // Blocks with no collision and no fluid are passed over like air. A fluid block counts
            // as ground, so liquid surfaces can be painted.
            if (here.isAir() || (here.getCollisionShape(level, at).isEmpty() && here.getFluidState().isEmpty())) continue;
            BlockState over = level.getBlockState(at.above());
            // Returns the height just above the surface, and only when the block there has no
            // collision shape.
            if (over.getCollisionShape(level, at.above()).isEmpty()) return y + dy + 1;
        }
        return null;
    }

    @Override
    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        // Non-animals pass, so the normal interaction with them goes ahead.
        if (!Keepers.animal(target)) return InteractionResult.PASS;
        if (player.level() instanceof ServerLevel server) {
            Enclosures.Enclosure on = Enclosures.get(server).at(target.getX(), target.getZ());
            int tied = Enclosures.tiedTo(target);
            // When the animal is outside every enclosure and not tied, it plays a refusal sound
            // and nothing changes.
            if (on == null && tied <= 0) {
                sound(server, target.blockPosition(), SoundEvents.VILLAGER_NO, 1.0F);
                return InteractionResult.CONSUME;
            }
            // Unties when the animal is tied and stands either outside every enclosure or inside
            // the very enclosure it is tied to. A tied animal standing in a different enclosure is
            // re-tied to that one. When on is null, untie is always true here, so on.id() is never
            // reached.
            boolean untie = tied > 0 && (on == null || Enclosures.get(server).get(tied) == on);
            Enclosures.tie(target, untie ? 0 : on.id());
            if (untie) {
                server.sendParticles(ParticleTypes.SMOKE, target.getX(), target.getY() + target.getBbHeight() + 0.3,
                        target.getZ(), 6, 0.3, 0.2, 0.3, 0.0);
            } else {
                collar(server, target);
            }
            sound(server, target.blockPosition(), untie ? SoundEvents.LEASH_KNOT_BREAK : SoundEvents.LEASH_KNOT_PLACE,
                    untie ? 0.8F : 1.3F);
        }
        return InteractionResult.sidedSuccess(player.level().isClientSide);
    }

    /** A ring of electric sparks around the animal for a moment: the fence's claim made visible. */
    static void collar(ServerLevel server, Entity animal) {
        // Ring radius is 0.6 of the hitbox width but at least 0.35; for example, width 1.0 gives
        // 0.6. The ring sits about three quarters up the body.
        double r = Math.max(0.35, animal.getBbWidth() * 0.6);
        double y = animal.getY() + animal.getBbHeight() * 0.72;
        // Places eighteen sparks 20 degrees apart. A count of 0 makes (dx, 0.05, dz) a direction
        // scaled by 0.08, so each spark flies outward from the ring.
        for (int i = 0; i < 18; i++) {
            double a = i * Math.PI * 2 / 18.0;
            double dx = Math.cos(a), dz = Math.sin(a);
            server.sendParticles(ParticleTypes.ELECTRIC_SPARK, animal.getX() + dx * r, y, animal.getZ() + dz * r,
                    0, dx, 0.05, dz, 0.08);
        }
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Only the server sends the screen; both sides still report success.
        if (player instanceof ServerPlayer sp) Keepers.open(sp, Enclosures.screen(sp));
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }

    private static void sound(Level level, BlockPos at, SoundEvent sound, float pitch) {
        level.playSound(null, at, sound, SoundSource.PLAYERS, 0.7F, pitch);
    }

    /** Re-sends the nearby enclosures every second while a fence is in hand. */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Runs only on the server and on every 20th tick of the player's own counter, which is
        // once a second at the normal tick rate.
        if (!(event.getEntity() instanceof ServerPlayer player) || player.tickCount % 20 != 0) return;
        if (!(player.getMainHandItem().getItem() instanceof InvisibleFenceItem)
                && !(player.getOffhandItem().getItem() instanceof InvisibleFenceItem)) return;
        Keepers.open(player, Enclosures.near(player));
    }
}
