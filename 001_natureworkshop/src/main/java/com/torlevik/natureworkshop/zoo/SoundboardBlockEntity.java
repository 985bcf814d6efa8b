/*
 * Holds a soundboard's settings as strings plus a pitch and a powered flag. set() stores new
 * values, marks the entity for saving and pushes the block to clients; call() plays the stored
 * sound at the block. write() and read() are the single NBT layout used both for saving and for
 * the client sync tag.
 */
package com.torlevik.natureworkshop.zoo;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * A soundboard's whole memory: which mob it speaks FOR, which of that mob's
 * calls is armed, at what pitch.
 */
public class SoundboardBlockEntity extends BlockEntity
{
    /**
     * An empty string means unset; mob() and sound() then return null.
     */
    private String mob = "";
    private String sound = "";
    private float pitch = 1.0f;
    /** Whether the block was powered when last checked. */
    boolean wasPowered;

    public SoundboardBlockEntity(final BlockPos pos, final BlockState state) {
        super(Zoo.SOUNDBOARD_ENTITY.get(), pos, state);
    }

    /** Safe getters: ids that do not parse yield null rather than throwing. */
    public @Nullable ResourceLocation mob() { return this.mob.isEmpty() ? null : ResourceLocation.tryParse(this.mob); }
    public @Nullable ResourceLocation sound() {
        return this.sound.isEmpty() ? null : ResourceLocation.tryParse(this.sound);
    }
    public float pitch() { return this.pitch; }

    public void set(final ResourceLocation mob, final ResourceLocation sound, final float pitch) {
        this.mob = mob.toString();
        this.sound = sound.toString();
        // Out-of-range pitch is pulled in: 3.0 becomes 2.0 and 0.1 becomes 0.5.
        this.pitch = Mth.clamp(pitch, 0.5f, 2.0f);
        // setChanged marks the data for saving; sendBlockUpdated sends the new state to clients
        // through getUpdatePacket.
        this.setChanged();
        // The level is null before the entity has been placed in a world, and then no update is
        // sent.
        if (this.level != null) {
            this.level.sendBlockUpdated(this.worldPosition, this.getBlockState(), this.getBlockState(), Block.UPDATE_ALL);
        }
    }

    /** Play the armed call right here. */
    void call(final Level level) {
        final ResourceLocation id = this.sound();
        // An unset or unparsable sound makes the call silent.
        if (id == null) return;
        // An id missing from the registry is wrapped in a fresh variable-range event instead of
        // being dropped.
        final SoundEvent sound = BuiltInRegistries.SOUND_EVENT.containsKey(id)
                ? BuiltInRegistries.SOUND_EVENT.get(id)
                : SoundEvent.createVariableRangeEvent(id);
        // Played from the block's centre at full volume with the stored pitch.
        level.playSound(null, this.worldPosition.getX() + 0.5, this.worldPosition.getY() + 0.5,
                this.worldPosition.getZ() + 0.5, sound, SoundSource.BLOCKS, 1.0f, this.pitch);
    }

    private void write(final CompoundTag tag) {
        tag.putString("Mob", this.mob);
        tag.putString("Sound", this.sound);
        tag.putFloat("Pitch", this.pitch);
        tag.putBoolean("WasPowered", this.wasPowered);
    }

    private void read(final CompoundTag tag) {
        // Missing keys read as empty strings, leaving the mob or sound unset.
        this.mob = tag.getString("Mob");
        this.sound = tag.getString("Sound");
        // A missing pitch defaults to 1.0, because getFloat would give 0, which would clamp to
        // 0.5; saved values are clamped again to stay in range.
        this.pitch = tag.contains("Pitch") ? Mth.clamp(tag.getFloat("Pitch"), 0.5f, 2.0f) : 1.0f;
        this.wasPowered = tag.getBoolean("WasPowered");
    }

    @Override
    protected void saveAdditional(final CompoundTag tag, final HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        this.write(tag);
    }

    @Override
    protected void loadAdditional(final CompoundTag tag, final HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        this.read(tag);
    }

    @Override
    public CompoundTag getUpdateTag(final HolderLookup.Provider registries) {
        // The client tag carries the same fields as the save, the powered flag included.
        final CompoundTag tag = super.getUpdateTag(registries);
        this.write(tag);
        return tag;
    }

    @Override
    public net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket getUpdatePacket() {
        // create(this) builds the packet from getUpdateTag, so clients get every field that
        // write() puts in.
        return net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket.create(this);
    }
}
