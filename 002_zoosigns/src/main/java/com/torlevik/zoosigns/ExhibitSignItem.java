/*
 * Lets a player right-click a living creature with the sign item to record it in the stack's data
 * under "Mob", and its custom name under "Title", which are the keys the sign block entity's
 * fromItem reads. capture builds the stored creature tag, and appendHoverText reads the same keys
 * back to show which creature the item holds.
 */
package com.torlevik.zoosigns;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Block;

public class ExhibitSignItem extends BlockItem
{
    /**
     * Entity save keys stripped by capture: position, motion, health, inventories, ownership,
     * breeding and similar data tied to the one creature.
     */
    private static final String[] DROP = {
        "Pos", "Motion", "Rotation", "Passengers",
        "Leash", "Brain", "Inventory", "Items",
        "Offers", "Gossips", "ActiveEffects", "active_effects",
        "Attributes", "attributes", "FallDistance", "Fire",
        "Air", "OnGround", "PortalCooldown", "HurtTime",
        "HurtByTimestamp", "DeathTime", "AbsorptionAmount", "Health",
        "SleepingX", "SleepingY", "SleepingZ", "HomePos",
        "Owner", "LoveCause", "InLove", "Age"
    };

    public ExhibitSignItem(Block block, Item.Properties properties)
    {
        super(block, properties);
    }

    @Override
    public InteractionResult interactLivingEntity(ItemStack stack, Player player,
            LivingEntity target, InteractionHand hand)
    {
        // Players and armor stands are never captured; PASS lets the game handle the click as it
        // would without this item.
        if (target instanceof Player || target instanceof ArmorStand)
        {
            return InteractionResult.PASS;
        }

        // Only the server changes the stack, so the data is written once and then synced to the
        // client.
        if (!player.level().isClientSide)
        {
            CompoundTag tag = Zoo.data(stack);
            tag.put("Mob", capture(target));
            if (target.hasCustomName())
            {
                tag.putString("Title", target.getName().getString());
            }
            else
            {
                // An unnamed creature clears any title left from an earlier capture, so the old
                // name doesn't carry over.
                tag.remove("Title");
            }
            Zoo.setData(stack, tag);
            Notices.tell(player, Component.translatable(
                    "message.zoosigns.exhibit_sign.set",
                    target.getName()), true);
        }

        // sidedSuccess gives SUCCESS on the client, which swings the arm, and CONSUME on the
        // server.
        return InteractionResult.sidedSuccess(player.level().isClientSide);
    }

    /**
     * Save a creature without its position, condition and
     * player-specific data.
     */
    public static CompoundTag capture(LivingEntity mob)
    {
        // saveWithoutId leaves out the type, so the "id" key is added after the listed keys are
        // removed.
        CompoundTag tag = mob.saveWithoutId(new CompoundTag());
        for (String key : DROP)
        {
            tag.remove(key);
        }
        tag.putString("id",
            EntityType.getKey(mob.getType()).toString());
        return tag;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context,
            List<Component> lines, TooltipFlag flag)
    {
        super.appendHoverText(stack, context, lines, flag);
        CompoundTag tag = Zoo.data(stack);
        // tryParse returns null for a malformed id, and the registry check then skips the line
        // instead of naming an unknown type.
        ResourceLocation mob = ResourceLocation.tryParse(
            tag.getCompound("Mob").getString("id"));

        if (mob != null && BuiltInRegistries.ENTITY_TYPE.containsKey(mob))
        {
            // A captured custom name wins over the creature type's own name.
            Component name = tag.contains("Title")
                ? Component.literal(tag.getString("Title"))
                : BuiltInRegistries.ENTITY_TYPE.get(mob).getDescription();
            lines.add(Component.translatable(
                "item.zoosigns.exhibit_sign.shows", name)
                    .withStyle(ChatFormatting.GOLD));
        }

        lines.add(Component.translatable("item.zoosigns.exhibit_sign.hint")
            .withStyle(ChatFormatting.GRAY));
    }
}
