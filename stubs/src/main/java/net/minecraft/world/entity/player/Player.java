// Stand-in for Minecraft's Player: profile, inventory (hands from it), abilities, permission level, messages kept for reading back, dropping items.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    public final InventoryMenu inventoryMenu = new InventoryMenu(this);
    /** 0 for a plain player, 2 and up for an operator. */
    public int permissionLevel;
    /** The last chat line and action-bar line this player was shown. */
    public Component lastChat, lastActionBar;

    protected Player(Level level, GameProfile profile) {
        super(EntityType.PLAYER, level);
        gameProfile = profile;
        uuid = profile.getId();
    }

    public GameProfile getGameProfile() { return gameProfile; }
    public Inventory getInventory() { return inventory; }
    public Abilities getAbilities() { return abilities; }
    public boolean isCreative() { return abilities.instabuild; }
    public boolean hasPermissions(int level) { return permissionLevel >= level; }
    public boolean isSecondaryUseActive() { return isShiftKeyDown(); }
    public double blockInteractionRange() { return 4.5; }

    @Override
    public Component getName() { return Component.literal(gameProfile.getName()); }

    @Override
    public float getEyeHeight() { return 1.62F; }

    public void displayClientMessage(Component message, boolean actionBar) {
        if (actionBar) lastActionBar = message;
        else lastChat = message;
    }

    @Override
    public ItemStack getItemInHand(InteractionHand hand) {
        return inventory.getItem(hand == InteractionHand.MAIN_HAND ? inventory.selected : Inventory.OFFHAND);
    }

    @Override
    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        inventory.setItem(hand == InteractionHand.MAIN_HAND ? inventory.selected : Inventory.OFFHAND, stack);
    }

    /** Throws the stack from about the eyes; the loose item remembers who threw it. */
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        if (stack.isEmpty() || level().isClientSide()) return null;
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        item.setThrower(this);
        level().addFreshEntity(item);
        return item;
    }
}
