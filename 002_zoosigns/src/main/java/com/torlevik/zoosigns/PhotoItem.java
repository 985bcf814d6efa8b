/*
 * A printed photo item: using it on the client opens the picture if the stored id is valid, and a
 * portrait takes its name from the creature type recorded in its data.
 */
package com.torlevik.zoosigns;

import com.torlevik.zoosigns.client.PhotoScreen;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * A printed photo: using it opens the picture on the client.
 */
public class PhotoItem extends Item
{
    public PhotoItem(Item.Properties properties)
    {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(
            Level level,
            Player player,
            InteractionHand hand)
    {
        ItemStack stack = player.getItemInHand(hand);
        CompoundTag tag = Zoo.data(stack);

        // The screen opens only on the client. The server makes no change and still returns a
        // consumed result.
        if (level.isClientSide
            && Photos.validId(tag.getString("Photo")))
        {
            PhotoScreen.open(tag);
        }

        return InteractionResultHolder.sidedSuccess(
            stack, level.isClientSide);
    }

    /** A portrait is named after the creature it shows. */
    @Override
    public Component getName(ItemStack stack)
    {
        CompoundTag tag = Zoo.data(stack);
        // Photos.photo stores "Mob" as a plain string id, and only when one was given, so an
        // absent key gives an empty string.
        ResourceLocation mob = ResourceLocation.tryParse(
            tag.getString("Mob"));
        // Only portraits are named after a creature, and only if the id parses and is a registered
        // entity type.
        if (tag.getInt("Kind") == Photos.PORTRAIT_KIND
            && mob != null && BuiltInRegistries.ENTITY_TYPE.containsKey(mob))
        {
            return Component.translatable(
                "item.zoosigns.photo.portrait",
                BuiltInRegistries.ENTITY_TYPE.get(mob).getDescription());
        }

        // Plain photos, and portraits whose creature can't be resolved, keep the item's default
        // name.
        return super.getName(stack);
    }
}
