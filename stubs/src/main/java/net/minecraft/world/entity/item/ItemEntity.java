// Stand-in for Minecraft's ItemEntity: a loose stack in the world and who threw it; no pickup, no merging.
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private static final EntityDataAccessor<ItemStack> DATA_ITEM = SynchedEntityData.defineId(ItemEntity.class, EntityDataSerializers.ITEM_STACK);
    private Entity thrower;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        setItem(stack);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_ITEM, ItemStack.EMPTY);
    }

    public ItemStack getItem() { return entityData.get(DATA_ITEM); }
    public void setItem(ItemStack stack) { entityData.set(DATA_ITEM, stack); }
    public void setThrower(Entity thrower) { this.thrower = thrower; }
    /** The entity that threw or dropped it; null for one that fell out of the world by itself. */
    public Entity getOwner() { return thrower; }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        if (thrower != null) tag.putUUID("Thrower", thrower.getUUID());
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }
}
