/*
 * Saved per level under the name terrariums_clipped, it maps each clipped position, packed with
 * BlockPos.asLong, to the block that stood there when clipped. Callers get one instance per level
 * through of, which caches it; clip and unclip edit the map, and stops answers the growth check,
 * dropping a record whose block has since changed. Each change marks the data dirty so save writes
 * it as a Clipped list of Pos and Block entries.
 */
package com.torlevik.natureworkshop.clippers;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;

/** Per-dimension record of which random-ticking blocks have had their growth stopped with
 *  plant clippers. */
public class ClippedPlants extends SavedData {

	private static final Factory<ClippedPlants> FACTORY = new Factory<>(ClippedPlants::new, ClippedPlants::load);
	/**
	 * Weak keys let a level's entry go once the level itself is no longer referenced.
	 */
	private static final Map<ServerLevel, ClippedPlants> CACHE = new WeakHashMap<>();

	private final Map<Long, Block> clipped = new HashMap<>();

	public static ClippedPlants of(ServerLevel level) {
		// On a cache miss the level's data storage loads the saved record or creates an empty one.
		return CACHE.computeIfAbsent(level, l -> l.getDataStorage().computeIfAbsent(FACTORY, "terrariums_clipped"));
	}

	/** True if growth on this block is stopped, dropping the record if the block changed. */
	public boolean stops(BlockPos pos, BlockState state) {
		if (clipped.isEmpty()) return false;
		Block was = clipped.get(pos.asLong());
		if (was == null) return false;
		// Only the Block is compared, not the state, so every state of the clipped block still
		// counts as stopped.
		if (was == state.getBlock()) return true;
		// A different block now stands here, so the stale record is dropped and marked to be saved
		// that way.
		clipped.remove(pos.asLong());
		setDirty();
		return false;
	}

	public boolean has(BlockPos pos) {
		return clipped.containsKey(pos.asLong());
	}

	public void clip(BlockPos pos, Block block) {
		clipped.put(pos.asLong(), block);
		setDirty();
	}

	public void unclip(BlockPos pos) {
		if (clipped.remove(pos.asLong()) != null) setDirty();
	}

	private static ClippedPlants load(CompoundTag tag, HolderLookup.Provider registries) {
		ClippedPlants c = new ClippedPlants();
		ListTag list = tag.getList("Clipped", Tag.TAG_COMPOUND);
		for (int i = 0; i < list.size(); i++) {
			CompoundTag one = list.getCompound(i);
			ResourceLocation id = ResourceLocation.tryParse(one.getString("Block"));
			// Unreadable or unregistered ids are skipped, so those records are gone after the next
			// save.
			if (id != null && BuiltInRegistries.BLOCK.containsKey(id))
				c.clipped.put(one.getLong("Pos"), BuiltInRegistries.BLOCK.get(id));
		}
		return c;
	}

	@Override
	public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
		ListTag list = new ListTag();
		for (Map.Entry<Long, Block> e : clipped.entrySet()) {
			CompoundTag one = new CompoundTag();
			one.putLong("Pos", e.getKey());
			one.putString("Block", BuiltInRegistries.BLOCK.getKey(e.getValue()).toString());
			list.add(one);
		}
		tag.put("Clipped", list);
		return tag;
	}
}
