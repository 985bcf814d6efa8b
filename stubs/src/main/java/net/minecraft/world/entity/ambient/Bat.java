// Stand-in for Minecraft's Bat: a flyer (no gravity) with a resting flag.
package net.minecraft.world.entity.ambient;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

/**
 * Real bats steer their own flight and hang to rest; this stub only turns gravity off, and the
 * resting bit changes only through saved data.
 */
public class Bat extends Mob {
    private static final EntityDataAccessor<Byte> DATA_ID_FLAGS = SynchedEntityData.defineId(Bat.class, EntityDataSerializers.BYTE);

    public Bat(EntityType<? extends Bat> type, Level level) {
        super(type, level);
        setNoGravity(true);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_ID_FLAGS, (byte) 0);
    }

    public boolean isResting() { return (entityData.get(DATA_ID_FLAGS) & 1) != 0; }
    @Override protected SoundEvent getAmbientSound() { return isResting() && random.nextInt(4) != 0 ? null : SoundEvents.BAT_AMBIENT; }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putByte("BatFlags", entityData.get(DATA_ID_FLAGS));
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        entityData.set(DATA_ID_FLAGS, tag.getByte("BatFlags"));
    }
}
