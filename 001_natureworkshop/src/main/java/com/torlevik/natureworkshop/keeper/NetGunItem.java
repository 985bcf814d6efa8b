package com.torlevik.natureworkshop.keeper;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/** Drawn like a bow and let go to fire a net of string: the first animal on the line of sight
 *  within the keepers' reach is netted ({@link Netting#net}). Each shot spends a string, except
 *  in creative; with none there is no shot. */
public class NetGunItem extends Item {
    private static final int HOLD = 72000;

    public NetGunItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(player.getItemInHand(hand));
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.BOW;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return HOLD;
    }

    @Override
    public void releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
        if (!(entity instanceof ServerPlayer player)) return;
        ItemStack net = player.getAbilities().instabuild ? ItemStack.EMPTY : string(player);
        if (net == null) return;
        net.shrink(1);
        level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.CROSSBOW_SHOOT,
                SoundSource.PLAYERS, 1.0F, 1.4F);
        LivingEntity hit = aim(player);
        if (hit != null) Netting.net(hit);
    }

    /** A stack of string in the player's inventory, or null when there is none. */
    @Nullable
    private static ItemStack string(Player player) {
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            if (player.getInventory().getItem(i).is(Items.STRING)) return player.getInventory().getItem(i);
        }
        return null;
    }

    /** The nearest animal whose box the line of sight crosses before it meets a block. */
    @Nullable
    private static LivingEntity aim(Player player) {
        Vec3 eye = player.getEyePosition();
        Vec3 reach = player.getViewVector(1.0F).scale(Keepers.REACH);
        Vec3 end = eye.add(reach);
        HitResult wall = player.level().clip(new ClipContext(eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        if (wall.getType() != HitResult.Type.MISS) end = wall.getLocation();
        LivingEntity best = null;
        double near = Double.MAX_VALUE;
        for (LivingEntity e : player.level().getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().expandTowards(reach).inflate(1.0), Keepers::animal)) {
            Vec3 at = e.getBoundingBox().inflate(0.3).clip(eye, end).orElse(null);
            if (at != null && eye.distanceToSqr(at) < near) {
                near = eye.distanceToSqr(at);
                best = e;
            }
        }
        return best;
    }
}
