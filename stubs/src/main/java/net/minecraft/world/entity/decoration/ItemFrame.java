// Stand-in for Minecraft's ItemFrame: the framed stack and its rotation (0-7), synched; a click puts the held item in,
// then turns it; no hanging checks.
package net.minecraft.world.entity.decoration;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Extends plain Entity instead of Minecraft's hanging entity, so there is no facing, support
 * check, breaking drop or sound; a click only rotates the frame or fills it with a one-item copy.
 */
public class ItemFrame extends Entity {
    private static final EntityDataAccessor<ItemStack> DATA_ITEM = SynchedEntityData.defineId(ItemFrame.class, EntityDataSerializers.ITEM_STACK);
    private static final EntityDataAccessor<Integer> DATA_ROTATION = SynchedEntityData.defineId(ItemFrame.class, EntityDataSerializers.INT);

    public ItemFrame(EntityType<? extends ItemFrame> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_ITEM, ItemStack.EMPTY).define(DATA_ROTATION, 0);
    }

    public ItemStack getItem() { return entityData.get(DATA_ITEM); }
    public void setItem(ItemStack stack) { entityData.set(DATA_ITEM, stack.copy()); }
    public int getRotation() { return entityData.get(DATA_ROTATION); }
    public void setRotation(int rotation) { entityData.set(DATA_ROTATION, Math.floorMod(rotation, 8)); }

    /** An empty frame takes one of the held items (kept in creative); a full one turns it an eighth. */
    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        if (getItem().isEmpty() && held.isEmpty()) return InteractionResult.PASS;
        if (!level().isClientSide()) {
            if (!getItem().isEmpty()) setRotation(getRotation() + 1);
            else {
                ItemStack one = held.copy();
                one.setCount(1);
                setItem(one);
                if (!player.getAbilities().instabuild) held.shrink(1);
            }
        }
        return InteractionResult.sidedSuccess(level().isClientSide());
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // Only the rotation is written and read back here; Minecraft's frame also saves the framed
        // item, so in this stub the item is lost across save and load.
        tag.putByte("ItemRotation", (byte) getRotation());
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        setRotation(tag.getByte("ItemRotation"));
    }
}
