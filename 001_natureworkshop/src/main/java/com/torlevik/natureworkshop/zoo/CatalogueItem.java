package com.torlevik.natureworkshop.zoo;

import com.torlevik.natureworkshop.zoo.client.ZooClient;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * The catalogue item. Using it opens the catalogue screen on the client;
 * using it on a mob opens the catalogue at that mob's entry. Which boxes are
 * ticked is stored on the item stack itself.
 */
public class CatalogueItem extends Item
{
    public CatalogueItem(final Properties props) {
        super(props);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(final Level level, final Player player, final InteractionHand hand) {
        // Only the client opens the screen. The server only reports success, so the item is never
        // consumed or changed here.
        if (level.isClientSide) ZooClient.openCatalogue(null);
        return InteractionResultHolder.sidedSuccess(player.getItemInHand(hand), level.isClientSide);
    }

    /** The IDs ticked on this stack. Client or server, it reads the stack. */
    public static Set<String> checked(final ItemStack stack) {
        // A LinkedHashSet keeps the stored order, so check() writes back existing ticks in place
        // and appends new ones at the end.
        final Set<String> out = new LinkedHashSet<>();
        final ListTag list = Zoo.data(stack).getList("Checked", Tag.TAG_STRING);
        // A missing or wrongly typed "Checked" entry reads as an empty list, so an untouched stack
        // has no ticks.
        for (int i = 0; i < list.size(); i++) out.add(list.getString(i));
        return out;
    }

    /** The held catalogue (either hand), empty when none. */
    public static ItemStack held(final Player player) {
        // Main hand comes first, so with a catalogue in each hand the main-hand one is used.
        for (final InteractionHand hand : InteractionHand.values()) {
            if (player.getItemInHand(hand).getItem() instanceof CatalogueItem) return player.getItemInHand(hand);
        }
        return ItemStack.EMPTY;
    }

    /** Flip one tick on the held catalogue. Quietly does nothing without one. */
    public static void check(final Player player, final String mob, final boolean on) {
        final ItemStack stack = held(player);
        // Empty ids and ids over 256 characters are refused, which bounds what can be stored on
        // the stack.
        if (stack.isEmpty() || mob.isEmpty() || mob.length() > 256) return;
        final Set<String> ticked = checked(stack);
        // Stops when the set did not change (adding a tick already there, removing one that is
        // absent), so the stack is not rewritten.
        if (on ? !ticked.add(mob) : !ticked.remove(mob)) return;
        final CompoundTag data = Zoo.data(stack);
        final ListTag list = new ListTag();
        for (final String id : ticked) list.add(StringTag.valueOf(id));
        data.put("Checked", list);
        Zoo.setData(stack, data);
    }

    @Override
    public InteractionResult interactLivingEntity(final ItemStack stack, final Player player, final LivingEntity target,
                                                  final InteractionHand hand) {
        if (player.level().isClientSide) {
            // Opens at the target's entity type id.
            ZooClient.openCatalogue(BuiltInRegistries.ENTITY_TYPE.getKey(target.getType()));
        }
        return InteractionResult.sidedSuccess(player.level().isClientSide);
    }
}
