package com.torlevik.natureworkshop.perch;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Settings of a perch: which creatures use it, how far it reaches, how long they stay and rest, and the
 * bark and leaves it is drawn with.
 *
 * <p>Loaded perches register themselves with {@link PerchSpots} on the server.
 */
public class PerchBlockEntity extends BlockEntity {
    /** Ids of the entity types that use this perch. */
    private final Set<ResourceLocation> who = new LinkedHashSet<>();

    private int range = 16;
    private int stayMin = 60;
    private int stayMax = 180;
    private int rest = 30;

    /** Stay value meaning no limit. */
    public static final int FOREVER = 99999;

    /** The block states this perch is drawn with. */
    private BlockState bark = Blocks.OAK_LOG.defaultBlockState();
    private @Nullable BlockState leaves;

    /** Whether saved or synced data has been read into this yet. */
    private boolean told;

    public PerchBlockEntity(BlockPos pos, BlockState state) {
        super(Perches.PERCH_ENTITY.get(), pos, state);
        // The block state is passed to super, so forBats() works here. It gives bats for crevices
        // and parrots otherwise, until read, copyFrom or setSettings replace the set.
        who.add(ResourceLocation.withDefaultNamespace(forBats() ? "bat" : "parrot"));
    }

    public boolean told() {
        return told;
    }

    /** Crevices are perches for bats. */
    public boolean forBats() {
        return getBlockState().getBlock() instanceof CreviceBlock;
    }

    public Set<ResourceLocation> who() {
        return who;
    }

    public int range() {
        return range;
    }

    public int stayMin() {
        return stayMin;
    }

    public int stayMax() {
        return stayMax;
    }

    public int rest() {
        return rest;
    }

    /** Sets the rest time, clamped to 0..600. */
    void setRest(int seconds) {
        // For example, 900 becomes 600 and -5 becomes 0.
        this.rest = Math.max(0, Math.min(600, seconds));
        changed();
    }

    public BlockState bark() {
        return bark;
    }

    public @Nullable BlockState leaves() {
        return leaves;
    }

    void setSettings(Set<ResourceLocation> who, int range, int stayMin, int stayMax) {
        // The ids are copied into this perch's own set, which may end up empty.
        this.who.clear();
        this.who.addAll(who);
        // Range is clamped to 2..48.
        this.range = Math.max(2, Math.min(48, range));
        // Anything at or above FOREVER means no limit; other values are clamped to 5..1200.
        this.stayMin = stayMin >= FOREVER ? FOREVER : Math.max(5, Math.min(1200, stayMin));
        // stayMax never falls below stayMin. For example, min 100 and max 50 give max 100. If
        // stayMin is FOREVER, stayMax becomes FOREVER too.
        this.stayMax = stayMax >= FOREVER ? FOREVER : Math.max(this.stayMin, Math.min(1200, stayMax));
        changed();
    }

    void setBark(BlockState bark) {
        this.bark = bark;
        changed();
    }

    void setLeaves(@Nullable BlockState leaves) {
        this.leaves = leaves;
        changed();
    }

    /** Take over all settings of another perch. */
    void copyFrom(PerchBlockEntity other) {
        // The values are taken as they are, without clamping.
        this.who.clear();
        this.who.addAll(other.who);
        this.range = other.range;
        this.stayMin = other.stayMin;
        this.stayMax = other.stayMax;
        this.rest = other.rest;
        this.bark = other.bark;
        this.leaves = other.leaves;
        changed();
    }

    private void changed() {
        setChanged();
        // Without a level the entity is only marked for saving. With one, UPDATE_ALL also sends the
        // change to clients, and the server registers it with PerchSpots again.
        if (level == null) return;
        level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        if (!level.isClientSide) PerchSpots.add(level, worldPosition, this);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (level != null && !level.isClientSide) PerchSpots.add(level, worldPosition, this);
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        if (level != null && !level.isClientSide) PerchSpots.remove(level, worldPosition);
    }

    @Override
    public void onChunkUnloaded() {
        super.onChunkUnloaded();
        // An unloaded perch is no longer offered.
        if (level != null && !level.isClientSide) PerchSpots.remove(level, worldPosition);
    }

    private void write(CompoundTag tag) {
        ListTag ids = new ListTag();
        for (ResourceLocation id : who) ids.add(StringTag.valueOf(id.toString()));
        tag.put("Who", ids);
        tag.putInt("Range", range);
        tag.putInt("StayMin", stayMin);
        tag.putInt("StayMax", stayMax);
        tag.putInt("Rest", rest);
        tag.put("Bark", NbtUtils.writeBlockState(bark));
        if (leaves != null) tag.put("Leaves", NbtUtils.writeBlockState(leaves));
    }

    private void read(CompoundTag tag) {
        // Missing keys keep their current values, and read values are not clamped.
        if (tag.contains("Who", Tag.TAG_LIST)) {
            who.clear();
            // Ids that cannot be parsed are dropped.
            for (Tag t : tag.getList("Who", Tag.TAG_STRING)) {
                ResourceLocation id = ResourceLocation.tryParse(t.getAsString());
                if (id != null) who.add(id);
            }
        }
        if (tag.contains("Range")) range = tag.getInt("Range");
        if (tag.contains("StayMin")) stayMin = tag.getInt("StayMin");
        if (tag.contains("StayMax")) stayMax = tag.getInt("StayMax");
        if (tag.contains("Rest")) rest = tag.getInt("Rest");
        if (tag.contains("Bark")) bark = NbtUtils.readBlockState(BuiltInRegistries.BLOCK.asLookup(), tag.getCompound("Bark"));
        // Fall back to oak if the saved bark could not be read.
        if (bark.isAir()) bark = Blocks.OAK_LOG.defaultBlockState();
        // Unlike the other fields, a tag without Leaves clears the leaves.
        leaves = tag.contains("Leaves")
                ? NbtUtils.readBlockState(BuiltInRegistries.BLOCK.asLookup(), tag.getCompound("Leaves"))
                : null;
        if (leaves != null && leaves.isAir()) leaves = null;

        told = true;
        if (level != null && !level.isClientSide) PerchSpots.add(level, worldPosition, this);
        // On the client, new data changes how the perch is drawn, so its model data is refreshed
        // and the block is redrawn (UPDATE_IMMEDIATE).
        if (level != null && level.isClientSide) {
            requestModelDataUpdate();
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_IMMEDIATE);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        write(tag);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        read(tag);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        // Clients get the same fields as the save, so bark and leaves arrive with the chunk.
        write(tag);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet carries getUpdateTag; it is what sendBlockUpdated in changed() delivers.
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
