package com.torlevik.zoosigns;

import com.torlevik.zoosigns.client.ZooClient;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/** Game-bus hooks shared across subsystems. */
@EventBusSubscriber(modid = "zoosigns")
public final class ZooEvents {
  private ZooEvents() {}

  /** While {@link Zoo#sample} runs, entities joining a server level are cancelled so the
   * sampled mob's spawns never reach the world. */
  @SubscribeEvent(priority = EventPriority.HIGHEST)
  public static void onJoin(EntityJoinLevelEvent event) {
    // HIGHEST priority cancels the join before other listeners act on the entity. Client-side
    // joins are never cancelled.
    if (Zoo.sampling && !event.getLevel().isClientSide()) event.setCanceled(true);
  }

  /** Lets a held exhibit sign act on a living, non-player entity; anything but PASS cancels
   * the interaction with that result. */
  @SubscribeEvent
  public static void onInteract(PlayerInteractEvent.EntityInteract event) {
    Item item = event.getItemStack().getItem();
    if (!(item instanceof ExhibitSignItem)) return;
    // Players are excluded, so a sign used on another player falls through to vanilla handling.
    if (!(event.getTarget() instanceof LivingEntity target) || target instanceof Player) return;

    InteractionResult result =
        item.interactLivingEntity(event.getItemStack(), event.getEntity(), target, event.getHand());
    // On PASS the event is left untouched and vanilla interaction proceeds.
    if (result == InteractionResult.PASS) return;
    event.setCanceled(true);
    event.setCancellationResult(result);
  }

  /** Right-clicks on an exhibit sign: photos, spawn eggs and blocks change what it shows;
   * otherwise the sign editor opens, unless the player sneaks with an item in hand. */
  @SubscribeEvent
  public static void onUseBlock(PlayerInteractEvent.RightClickBlock event) {
    Level level = event.getLevel();
    BlockPos pos = event.getPos();
    if (!(level.getBlockEntity(pos) instanceof ExhibitSignBlockEntity sign)) return;
    var player = event.getEntity();
    ItemStack held = event.getItemStack();
    // a held exhibit sign keeps its normal use
    if (held.getItem() instanceof ExhibitSignItem) return;

    // Camera-mod photos are checked before our own photos. The copy and any warning happen only on
    // the server, but both sides cancel the click.
    if (CameraMods.isPhoto(held)) {
      if (level instanceof ServerLevel sl) {
        CompoundTag printed = CameraMods.copy(sl.getServer(), held);
        if (printed != null) sign.setPhoto(printed);
        else Notices.tell(player, Component.translatable("message.zoosigns.camera.unreadable"), true);
      }
      event.setCanceled(true);
      event.setCancellationResult(InteractionResult.sidedSuccess(level.isClientSide));
      return;
    }
    // our photos and Nature Workshop's go straight onto the sign
    if (held.getItem() instanceof PhotoItem || workshopPhoto(held)) {
      // Zoo.data hands the sign a copy, so the sign and the photo stack don't share a tag.
      if (!level.isClientSide) sign.setPhoto(Zoo.data(held));
      event.setCanceled(true);
      event.setCancellationResult(InteractionResult.sidedSuccess(level.isClientSide));
      return;
    }

    if (held.getItem() instanceof SpawnEggItem) {
      // a spawn egg shows a sampled mob of its type
      if (level instanceof ServerLevel sl) {
        EntityType<?> type = ((SpawnEggItem) held.getItem()).getType(held);
        CompoundTag mob = Zoo.sample(sl, type, pos);
        // The fallback carries only the type id, for example "minecraft:pig".
        if (mob == null) { // sampling failed: fall back to the bare type id
          mob = new CompoundTag();
          mob.putString("id", EntityType.getKey(type).toString());
        }
        sign.setMob(mob);
      }
    } else if (held.getItem() instanceof BlockItem bi && !player.isShiftKeyDown()) {
      if (!level.isClientSide) // a block sets the backdrop; sneaking places it normally
        sign.setBackdrop(BuiltInRegistries.BLOCK.getKey(bi.getBlock()).toString());
    } else if (held.isEmpty() || !player.isShiftKeyDown()) {
      // anything else opens the editor
      if (level.isClientSide) ZooClient.openSignEditor(pos);
    } else return; // sneaking with an item: leave the click alone
    // Every branch that reaches here cancels on both sides, so vanilla use of the held item never
    // runs on the sign.
    event.setCanceled(true);
    event.setCancellationResult(InteractionResult.sidedSuccess(level.isClientSide));
  }

  /** A Nature Workshop photo: the "terrariums:photo" item carrying a valid photo id. */
  private static boolean workshopPhoto(ItemStack held) {
    ResourceLocation id = BuiltInRegistries.ITEM.getKey(held.getItem());
    return id != null && id.getNamespace().equals("terrariums") && id.getPath().equals("photo")
        && Photos.validId(Zoo.data(held).getString("Photo"));
  }
}
