/*
 * Keeps the block state a lowered block stands in for, saves it under Original and sends it to
 * clients in the update tag. On the client, model data draws this spot's entry in
 * LoweredBlock.PREDICTED until a load carrying Original arrives. That load sets heard, drops the
 * prediction and redraws the block.
 */
package com.torlevik.natureworkshop.trowel;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;
import net.neoforged.neoforge.client.model.data.ModelProperty;

/** The block a lowered block was, saved and synced. */
public class LoweredBlockEntity extends BlockEntity {
    /** Model data: the block state the lowered model draws. */
    public static final ModelProperty<BlockState> SHOWN = new ModelProperty<>();

    /**
     * Dirt until set or loaded, so the model always has a state to draw.
     */
    private BlockState original = Blocks.DIRT.defaultBlockState();
    /** Whether the server's data has reached this copy. */
    private boolean heard;

    public LoweredBlockEntity(BlockPos pos, BlockState state) {
        super(Trowel.LOWERED_ENTITY.get(), pos, state);
    }

    public BlockState original() {
        return original;
    }

    public boolean heard() {
        return heard;
    }

    void setOriginal(BlockState original) {
        this.original = original;
        // Marks the entity to be saved.
        setChanged();
        // On a placed entity, has the level send clients the packet built by getUpdatePacket.
        if (level != null) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
    }

    @Override
    public ModelData getModelData() {
        // Until the server answers, the client draws what it predicted.
        LoweredBlock.Predicted guess = heard ? null : LoweredBlock.PREDICTED.get(worldPosition.asLong());
        // Once heard is set, any prediction is ignored, even one put back for this spot later.
        return ModelData.builder().with(SHOWN, guess != null ? guess.original() : original).build();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("Original", NbtUtils.writeBlockState(original));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A tag without Original changes nothing, heard included, so a prediction keeps showing.
        if (!tag.contains("Original")) return;
        original = NbtUtils.readBlockState(BuiltInRegistries.BLOCK.asLookup(), tag.getCompound("Original"));
        heard = true;
        // The prediction is dropped because the real state has now arrived.
        LoweredBlock.PREDICTED.remove(worldPosition.asLong());
        if (level != null && level.isClientSide) {
            // On the client the model data is read again and the block redrawn, so the new state
            // shows.
            requestModelDataUpdate();
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_IMMEDIATE);
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        // The update tag carries the same Original key that loadAdditional reads.
        tag.put("Original", NbtUtils.writeBlockState(original));
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet's data comes from getUpdateTag.
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
