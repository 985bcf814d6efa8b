// Stand-in for Minecraft's Parrot: a flyer (no gravity) with one of five colour variants, picked at random on spawn.
package net.minecraft.world.entity.animal;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.level.Level;

/**
 * Unlike real parrots, which cannot be bred, this one inherits wheat as food and breeds.
 */
public class Parrot extends Animal {
    private static final EntityDataAccessor<Integer> DATA_VARIANT_ID = SynchedEntityData.defineId(Parrot.class, EntityDataSerializers.INT);

    public Parrot(EntityType<? extends Parrot> type, Level level) {
        super(type, level);
        setNoGravity(true);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_VARIANT_ID, 0);
    }

    public int getVariant() { return entityData.get(DATA_VARIANT_ID); }
    /**
     * An out-of-range id wraps here, 7 giving 2, where the real game falls back to 0.
     */
    public void setVariant(int variant) { entityData.set(DATA_VARIANT_ID, Math.floorMod(variant, 5)); }
    @Override protected SoundEvent getAmbientSound() { return SoundEvents.PARROT_AMBIENT; }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevel level, DifficultyInstance difficulty, MobSpawnType type, SpawnGroupData data) {
        setVariant(random.nextInt(5));
        return super.finalizeSpawn(level, difficulty, type, data);
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("Variant", getVariant());
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        setVariant(tag.getInt("Variant"));
    }
}
