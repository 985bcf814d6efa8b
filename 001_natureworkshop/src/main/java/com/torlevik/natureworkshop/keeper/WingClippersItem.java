package com.torlevik.natureworkshop.keeper;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Used on an animal: opens the clip chart, where a ceiling is set for it or taken away. */
public class WingClippersItem extends Item {
    public WingClippersItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        if (!Keepers.animal(target)) return InteractionResult.PASS;
        if (player instanceof ServerPlayer sp) Clipping.openChart(sp, target);
        return InteractionResult.sidedSuccess(player.level().isClientSide);
    }
}
