// Stand-in for Minecraft's Chicken: seeds as food, lays an egg every 6000 to 12000 ticks, its voice.
package net.minecraft.world.entity.animal;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/**
 * Only wheat seeds count as food, where the real chicken takes several seeds; laying an egg plays
 * no sound here.
 */
public class Chicken extends Animal {
    public int eggTime = random.nextInt(6000) + 6000;

    public Chicken(EntityType<? extends Chicken> type, Level level) {
        super(type, level);
    }

    @Override public boolean isFood(ItemStack stack) { return stack.is(Items.WHEAT_SEEDS); }
    @Override protected SoundEvent getAmbientSound() { return SoundEvents.CHICKEN_AMBIENT; }
    @Override protected SoundEvent getHurtSound(DamageSource source) { return SoundEvents.CHICKEN_HURT; }
    @Override protected SoundEvent getDeathSound() { return SoundEvents.CHICKEN_DEATH; }

    @Override
    protected void aiStep() {
        super.aiStep();
        if (!level().isClientSide() && isAlive() && !isBaby() && --eggTime <= 0) {
            spawnAtLocation(new ItemStack(Items.EGG));
            eggTime = random.nextInt(6000) + 6000;
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("EggLayTime", eggTime);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("EggLayTime")) eggTime = tag.getInt("EggLayTime");
    }
}
