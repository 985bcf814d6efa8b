/*
 * Handles the same interaction on both sides: the server freezes the mob through
 * TraitEditorServer, and the client opens TraitEditorScreen for it.
 */
package com.torlevik.natureworkshop.traiteditor;

import com.torlevik.natureworkshop.traiteditor.client.TraitEditorScreen;
import com.torlevik.zoosigns.Notices;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** The Trait Editor: used on a mob, it holds the mob still on the server and opens the editor on the client. */
public class TraitEditorItem extends Item {

  public TraitEditorItem(Item.Properties properties) {
    super(properties);
  }

  @Override
  public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
    // Non-mob targets return PASS, so the use is not consumed.
    if (!(target instanceof Mob)) return InteractionResult.PASS;
    boolean client = player.level().isClientSide;
    // A refused player gets the notice once, from the server side, and the result below still
    // reports success.
    if (!TraitEditorServer.allowed(player)) {
      if (!client) Notices.tell(player, Component.translatable("message.natureworkshop.trait_editor.creative_only"), true);
    } else if (player instanceof ServerPlayer server) {
      TraitEditorServer.freeze(server, target);
    } else if (client) {
      TraitEditorScreen.open(target);
    }
    // sidedSuccess(client) gives SUCCESS on the client and CONSUME on the server.
    return InteractionResult.sidedSuccess(client);
  }
}
