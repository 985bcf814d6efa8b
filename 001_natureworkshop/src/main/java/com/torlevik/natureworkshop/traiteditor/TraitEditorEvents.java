/*
 * Passes two game events on to TraitEditorServer.
 */
package com.torlevik.natureworkshop.traiteditor;

import com.torlevik.natureworkshop.NatureWorkshop;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/** Ends editing sessions the editor screen can't: a player leaving, or a frozen mob loaded again. */
@EventBusSubscriber(modid = NatureWorkshop.MODID)
public final class TraitEditorEvents {

  private TraitEditorEvents() {}

  @SubscribeEvent
  public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
    // Logout events whose entity is not a ServerPlayer are ignored.
    if (event.getEntity() instanceof ServerPlayer player) TraitEditorServer.playerLeft(player);
  }

  @SubscribeEvent
  public static void onJoin(EntityJoinLevelEvent event) {
    // Only server-side joins are checked, because freezing happens on the server. Every joining
    // entity is passed on, whether it is a mob or not.
    if (!event.getLevel().isClientSide()) TraitEditorServer.thawIfStale(event.getEntity());
  }
}
