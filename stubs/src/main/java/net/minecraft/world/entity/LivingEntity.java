// Stand-in for Minecraft's LivingEntity: health, attributes (base values), body and head rotation, two hands, using an item; simple ground friction.
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Unlike the real class, every living kind here carries the same three attributes as bare base
 * values, with no effects, armour or equipment beyond two hands.
 */
public abstract class LivingEntity extends Entity {
    private static final EntityDataAccessor<Float> DATA_HEALTH_ID = SynchedEntityData.defineId(LivingEntity.class, EntityDataSerializers.FLOAT);

    public float yBodyRot, yBodyRotO, yHeadRot, yHeadRotO;
    private final Map<Attribute, AttributeInstance> attributes = new LinkedHashMap<>();
    private ItemStack mainHand = ItemStack.EMPTY, offHand = ItemStack.EMPTY;
    protected ItemStack useItem = ItemStack.EMPTY;
    protected int useItemRemaining;
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        for (Attribute a : Attributes.ALL) attributes.put(a, new AttributeInstance(a));
        setHealth(getMaxHealth());
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_HEALTH_ID, 1.0F);
    }

    public AttributeInstance getAttribute(Attribute attribute) { return attributes.get(attribute); }

    public double getAttributeValue(Attribute attribute) {
        AttributeInstance a = attributes.get(attribute);
        return a == null ? attribute.defaultValue() : a.getValue();
    }

    public float getHealth() { return entityData.get(DATA_HEALTH_ID); }
    public void setHealth(float health) { entityData.set(DATA_HEALTH_ID, Math.max(0, Math.min(getMaxHealth(), health))); }
    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }

    @Override
    public boolean isAlive() { return !isRemoved() && getHealth() > 0; }

    protected SoundEvent getHurtSound(DamageSource source) { return SoundEvents.GENERIC_HURT; }
    protected SoundEvent getDeathSound() { return SoundEvents.GENERIC_DEATH; }

    // -- hands ------------------------------------------------------------------------------

    public ItemStack getItemInHand(InteractionHand hand) { return hand == InteractionHand.MAIN_HAND ? mainHand : offHand; }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) mainHand = stack;
        else offHand = stack;
    }

    public ItemStack getMainHandItem() { return getItemInHand(InteractionHand.MAIN_HAND); }
    public ItemStack getOffhandItem() { return getItemInHand(InteractionHand.OFF_HAND); }

    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || isUsingItem()) return;
        useItem = stack;
        useItemRemaining = stack.getUseDuration(this);
        usedHand = hand;
    }

    public boolean isUsingItem() { return !useItem.isEmpty(); }
    public InteractionHand getUsedItemHand() { return usedHand; }
    public ItemStack getUseItem() { return useItem; }
    public int getTicksUsingItem() { return isUsingItem() ? useItem.getUseDuration(this) - useItemRemaining : 0; }

    /** Letting go of the use button: the item learns how many ticks were left. */
    public void releaseUsingItem() {
        if (!useItem.isEmpty()) useItem.releaseUsing(level(), this, useItemRemaining);
        stopUsingItem();
    }

    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
        useItemRemaining = 0;
    }

    // -- ticking ----------------------------------------------------------------------------

    @Override
    public void tick() {
        baseTick();
        yBodyRotO = yBodyRot;
        yHeadRotO = yHeadRot;
        // When the count runs out the use just stops: unlike the real game, the item's finishing
        // step (eating, drinking) is never called.
        if (isUsingItem() && --useItemRemaining <= 0) stopUsingItem();
        aiStep();
        move();
        var v = getDeltaMovement();
        // One fixed friction, 0.91 × 0.6 = 0.546, slows sideways motion every tick, airborne too;
        // the real game uses the ground block's friction, or 0.91 in the air.
        setDeltaMovement(v.x * 0.546, v.y * 0.98, v.z * 0.546);
        // Body and head snap to the facing at once, where the real body turns toward the head over
        // several ticks.
        yBodyRot = yHeadRot = getYRot();
    }

    /** The living part of a tick, before the move: the mob's AI. */
    protected void aiStep() {
    }

    // -- saving ------------------------------------------------------------------------------

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putFloat("Health", getHealth());
        ListTag list = new ListTag();
        for (AttributeInstance a : attributes.values()) {
            CompoundTag t = new CompoundTag();
            t.putString("id", "minecraft:" + a.getAttribute().name());
            t.putDouble("base", a.getBaseValue());
            list.add(t);
        }
        tag.put("attributes", list);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        ListTag list = tag.getList("attributes", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.getCompound(i);
            for (AttributeInstance a : attributes.values())
                if (t.getString("id").equals("minecraft:" + a.getAttribute().name())) a.setBaseValue(t.getDouble("base"));
        }
        if (tag.contains("Health")) setHealth(tag.getFloat("Health"));
    }
}
