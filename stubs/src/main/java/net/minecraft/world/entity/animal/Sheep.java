// Stand-in for Minecraft's Sheep: wool colour (0-15) and sheared flag in one synched byte; a random common colour on spawn.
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
 * Nothing here eats grass, so a sheared sheep only regrows wool when setSheared(false) is called
 * or saved data says so.
 */
public class Sheep extends Animal {
    private static final EntityDataAccessor<Byte> DATA_WOOL_ID = SynchedEntityData.defineId(Sheep.class, EntityDataSerializers.BYTE);

    public Sheep(EntityType<? extends Sheep> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_WOOL_ID, (byte) 0);
    }

    public int getColor() { return entityData.get(DATA_WOOL_ID) & 15; }
    public void setColor(int color) { entityData.set(DATA_WOOL_ID, (byte) (entityData.get(DATA_WOOL_ID) & 0xF0 | color & 15)); }
    public boolean isSheared() { return (entityData.get(DATA_WOOL_ID) & 16) != 0; }
    public void setSheared(boolean on) { entityData.set(DATA_WOOL_ID, (byte) (entityData.get(DATA_WOOL_ID) & ~16 | (on ? 16 : 0))); }
    @Override protected SoundEvent getAmbientSound() { return SoundEvents.SHEEP_AMBIENT; }

    /** White mostly; now and then grey, light grey, black, brown or pink (the dye ids). */
    @Override
    public SpawnGroupData finalizeSpawn(ServerLevel level, DifficultyInstance difficulty, MobSpawnType type, SpawnGroupData data) {
        int roll = random.nextInt(100);
        setColor(roll < 5 ? 15 : roll < 10 ? 7 : roll < 15 ? 8 : roll < 18 ? 12 : random.nextInt(500) == 0 ? 6 : 0);
        return super.finalizeSpawn(level, difficulty, type, data);
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("Sheared", isSheared());
        tag.putByte("Color", (byte) getColor());
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        setSheared(tag.getBoolean("Sheared"));
        // Stray high bits are masked off here, 17 giving 1, where the real game reads an
        // out-of-range colour as white.
        setColor(tag.getByte("Color"));
    }
}
