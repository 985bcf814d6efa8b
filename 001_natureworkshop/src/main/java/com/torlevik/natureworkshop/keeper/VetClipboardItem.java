/*
 * Makes the clipboard, when used on an entity that Keepers.animal accepts, hold that animal in
 * place and open its breeding chart for the server player; other entities fall through with PASS.
 */
package com.torlevik.natureworkshop.keeper;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Used on an animal: holds it still and opens its breeding chart; closing the chart lets it go. */
public class VetClipboardItem extends Item {
    public VetClipboardItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        if (!Keepers.animal(target)) return InteractionResult.PASS;
        if (player instanceof ServerPlayer sp) {
            // The hold is placed before the chart opens, so the animal is already stopped by the
            // time the chart is shown.
            Holding.hold(sp, (Mob) target);
            Breeding.openChart(sp, target);
        }
        // sidedSuccess gives SUCCESS on the client, which swings the arm, and CONSUME on the
        // server, where the work is done.
        return InteractionResult.sidedSuccess(player.level().isClientSide);
    }
}
