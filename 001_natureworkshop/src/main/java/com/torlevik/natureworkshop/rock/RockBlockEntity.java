/*
 * Holds the rock list for one rubble block and keeps three views of it in step: a cached collision
 * shape, the model data the client renders from, and the NBT that is saved and synced. add,
 * replace and remove all call changed, which drops the cached shape, marks the entity for saving
 * and sends a block update. Clients rebuild the list in read, which clamps every value and
 * requests fresh model data.
 */
package com.torlevik.natureworkshop.rock;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.client.model.data.ModelData;
import net.neoforged.neoforge.client.model.data.ModelProperty;

/**
 * Rock rubble: up to {@link #MAX} rocks in one block, positioned in pixel units. The shape derives
 * from the rocks and is cached until the list changes.
 */
public class RockBlockEntity extends BlockEntity {
    /**
     * Cap enforced by add, and by read, which ignores saved entries past it.
     */
    public static final int MAX = 12;

    /** Model data the client-side baked model builds its quads from. */
    public static final ModelProperty<List<RockShapes.Rock>> ROCKS = new ModelProperty<>();

    private final List<RockShapes.Rock> rocks = new ArrayList<>();
    /**
     * Union of the rock boxes; null means stale, and shape() rebuilds it on demand.
     */
    private VoxelShape shape;

    public RockBlockEntity(BlockPos pos, BlockState state) {
        super(Rocks.ROCK_ENTITY.get(), pos, state);
    }

    public List<RockShapes.Rock> rocks() {
        return rocks;
    }

    /**
     * Returns false and leaves the list untouched once it already holds MAX rocks.
     */
    public boolean add(RockShapes.Rock rock) {
        if (rocks.size() >= MAX) {
            return false;
        }
        rocks.add(rock);
        changed();
        return true;
    }

    public void replace(int i, RockShapes.Rock rock) {
        rocks.set(i, rock);
        changed();
    }

    public RockShapes.Rock remove(int i) {
        RockShapes.Rock gone = rocks.remove(i);
        changed();
        return gone;
    }

    /** Index of the rock whose bounds contain the point, else the nearest one, else -1. */
    public int at(double px, double py, double pz) {
        // With no rocks the loop never runs and -1 is returned.
        int best = -1;
        double near = Double.MAX_VALUE;
        for (int i = 0; i < rocks.size(); i++) {
            float[] b = RockShapes.bounds(rocks.get(i));
            // Per-axis distance from the point to the rock's box, zero when inside; b holds minX,
            // minZ, maxX, maxZ, minY, maxY. A point at x 10 against a box spanning 4..8 gives dx
            // 2.
            double dx = Math.max(0, Math.max(b[0] - px, px - b[2]));
            double dz = Math.max(0, Math.max(b[1] - pz, pz - b[3]));
            double dy = Math.max(0, Math.max(b[4] - py, py - b[5]));
            double d = dx * dx + dy * dy + dz * dz;
            // Strict less-than keeps the first rock on ties, so where boxes overlap, the
            // earliest-listed rock containing the point wins.
            if (d < near) {
                near = d;
                best = i;
            }
        }
        return best;
    }

    /** Highest rock surface over a block-local (px, pz) column. */
    public float top(double px, double pz) {
        // Bounds are inclusive, and a column that no rock covers reads as 0, the block floor.
        float top = 0F;
        for (var r : rocks) {
            float[] b = RockShapes.bounds(r);
            if (px >= b[0] && px <= b[2] && pz >= b[1] && pz <= b[3]) {
                top = Math.max(top, b[5]);
            }
        }
        return top;
    }

    public VoxelShape shape() {
        if (shape == null) {
            VoxelShape s = Shapes.empty();
            for (var r : rocks) {
                float[] b = RockShapes.bounds(r);
                // Clamp to the block (rock positions can reach past an edge); skip degenerate slivers
                double x0 = Mth.clamp(b[0], 0, 16), z0 = Mth.clamp(b[1], 0, 16);
                double x1 = Mth.clamp(b[2], 0, 16), z1 = Mth.clamp(b[3], 0, 16);
                double y0 = Mth.clamp(b[4], 0, 16), y1 = Mth.clamp(b[5], 0, 16);
                // A rock lying wholly outside the block clamps to zero width and is skipped here.
                if (x1 - x0 > 0.01 && z1 - z0 > 0.01 && y1 - y0 > 0.01) {
                    s = Shapes.or(s, Block.box(x0, y0, z0, x1, y1, z1));
                }
            }
            // If every rock was skipped, the fallback slab keeps the shape from being empty.
            shape = s.isEmpty() ? EMPTY : s.optimize();
        }
        return shape;
    }

    private static final VoxelShape EMPTY = Block.box(6D, 0D, 6D, 10D, 2D, 10D);

    /**
     * setChanged marks the entity for saving, and the UPDATE_ALL block update sends the update
     * packet to clients and notifies neighbours.
     */
    private void changed() {
        shape = null;
        setChanged();
        if (level != null) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    @Override
    public ModelData getModelData() {
        // Hands the model a copy, so later edits to the list cannot alter a snapshot the renderer
        // already holds.
        return ModelData.builder().with(ROCKS, List.copyOf(rocks)).build();
    }

    private void write(CompoundTag tag) {
        ListTag list = new ListTag();
        for (var r : rocks) {
            CompoundTag t = new CompoundTag();
            t.putFloat("X", r.x());
            t.putFloat("Y", r.y());
            t.putFloat("Z", r.z());
            t.putInt("Size", r.size());
            t.putFloat("Yaw", r.yaw());
            t.putInt("Shape", r.shape());
            t.putString("Stone", r.stone());
            list.add(t);
        }
        tag.put("Rocks", list);
    }

    private void read(CompoundTag tag) {
        rocks.clear();
        ListTag list = tag.getList("Rocks", Tag.TAG_COMPOUND);
        // Missing keys read as zero, which clamping raises to the minimum, so a size of 0 becomes
        // 2. Shape indexes wrap with floorMod: with four names, 5 becomes 1 and -1 becomes 3.
        for (int i = 0; i < list.size() && i < MAX; i++) {
            CompoundTag t = list.getCompound(i);
            rocks.add(new RockShapes.Rock(
                    Mth.clamp(t.getFloat("X"), -8F, 24F),
                    Mth.clamp(t.getFloat("Y"), 0F, 32F),
                    Mth.clamp(t.getFloat("Z"), -8F, 24F),
                    Mth.clamp(t.getInt("Size"), 2, 16),
                    t.getFloat("Yaw"),
                    Math.floorMod(t.getInt("Shape"), RockShapes.NAMES.length),
                    Rocks.stone(t.getString("Stone"))));
        }
        shape = null;
        // On the client the model is told its data changed, and UPDATE_IMMEDIATE asks for the
        // block to be redrawn at once.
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
        write(tag);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet carries getUpdateTag's data, and the client loads it through loadAdditional
        // into read.
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
