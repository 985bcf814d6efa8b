/*
 * A held item that flips a per-stack portrait flag when used while sneaking, and otherwise starts
 * a long use that takes a picture when released. The flag lives in the stack data, read through
 * Zoo.data and written back through Zoo.setData; portrait reads it the same way. On release, only
 * on the client and only after at least four ticks held, the holder and the flag are passed to
 * CameraClient.snap.
 */
package com.torlevik.zoosigns;

import com.torlevik.zoosigns.client.CameraClient;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

/**
 * The camera. Right-click and hold, then release to take a picture.
 * Sneak-right-click to switch between photographs and portraits.
 */
public class CameraItem extends Item {
    /** How long the camera can be held up, in ticks. */
    public static final int HOLD = 72000;

    public CameraItem(Properties properties) {
        super(properties);
    }

    /**
     * A stack with no "Portrait" entry reads as false, since CompoundTag.getBoolean defaults to
     * false, so a new camera starts on photographs.
     */
    public static boolean portrait(ItemStack stack) {
        return Zoo.data(stack).getBoolean("Portrait");
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (player.isSecondaryUseActive()) {
            // The toggle runs only on the server so the flag flips once; sidedSuccess still
            // reports success on the client.
            if (!level.isClientSide) {
                CompoundTag data = Zoo.data(stack);
                boolean portrait = !data.getBoolean("Portrait");
                data.putBoolean("Portrait", portrait);
                // The changed tag is written back with Zoo.setData after the flip.
                Zoo.setData(stack, data);
                Notices.tell(player, Component.translatable(portrait
                        ? "message.zoosigns.camera.portraits"
                        : "message.zoosigns.camera.photos"), true);
            }
            return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
        }
        // Starting the use is what later lets releaseUsing run; consume leaves the stack as it is.
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(stack);
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.SPYGLASS; // Hold it to the eye
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return HOLD;
    }

    @Override
    public void releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
        // timeLeft counts down from HOLD, so HOLD - timeLeft is the ticks held: a release after 3
        // ticks gives 72000 - 71997 = 3, and no picture is taken.
        if (level.isClientSide && HOLD - timeLeft >= 4) {
            CameraClient.snap(entity, portrait(stack));
        }
    }
}
