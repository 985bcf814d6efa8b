package com.torlevik.natureworkshop.zoo;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;

/**
 * Biomes each species has been witnessed spawning in, kept per world.
 *
 * Recorded from natural, chunk-generation, structure and patrol spawns only,
 * each biome noted once, with a cap per species.
 */
@EventBusSubscriber(modid = "natureworkshop")
public class Sightings extends SavedData
{
    private static final String NAME = "terrariums_sightings";
    /** Bounds save growth per species. */
    private static final int MOST = 48;

    private final Map<String, Set<String>> seen = new HashMap<>();

    public static Sightings get(final MinecraftServer server) {
        // Kept in the overworld's storage, so spawns in every dimension share one record.
        return server.overworld().getDataStorage()
                .computeIfAbsent(new SavedData.Factory<>(Sightings::new, Sightings::load, null), NAME);
    }

    public static Sightings load(final CompoundTag tag, final HolderLookup.Provider registries) {
        final Sightings s = new Sightings();
        // Each key is a species id holding a list of biome ids. The LinkedHashSet keeps first-seen
        // order across saves.
        for (final String kind : tag.getAllKeys()) {
            final ListTag list = tag.getList(kind, Tag.TAG_STRING);
            final Set<String> biomes = new LinkedHashSet<>();
            for (int i = 0; i < list.size(); i++) biomes.add(list.getString(i));
            s.seen.put(kind, biomes);
        }
        return s;
    }

    @Override
    public CompoundTag save(final CompoundTag tag, final HolderLookup.Provider registries) {
        for (final Map.Entry<String, Set<String>> e : this.seen.entrySet()) {
            final ListTag list = new ListTag();
            for (final String b : e.getValue()) list.add(StringTag.valueOf(b));
            tag.put(e.getKey(), list);
        }
        return tag;
    }

    /** Biome ids the species has been seen spawning in this world, in first-seen order. */
    public Set<String> of(final String kind) {
        // Returns the stored set itself. An unseen species gets an immutable empty set.
        return this.seen.getOrDefault(kind, Set.of());
    }

    @SubscribeEvent
    public static void onSpawn(final FinalizeSpawnEvent event) {
        final MobSpawnType how = event.getSpawnType();
        // Spawn eggs, spawners, commands, breeding and other spawn types are ignored.
        if (how != MobSpawnType.NATURAL && how != MobSpawnType.CHUNK_GENERATION
                && how != MobSpawnType.STRUCTURE && how != MobSpawnType.PATROL) return;
        final ServerLevel level = event.getLevel().getLevel();
        final String kind = BuiltInRegistries.ENTITY_TYPE.getKey(event.getEntity().getType()).toString();
        // BlockPos.containing floors the spawn coordinates to the block.
        level.getBiome(BlockPos.containing(event.getX(), event.getY(), event.getZ()))
                // Chunk-generation spawns finalize on world-generation threads, so the record and
                // the saved data are touched on the server thread alone.
                .unwrapKey().ifPresent(key -> level.getServer().execute(() -> {
                    final Sightings s = get(level.getServer());
                    final Set<String> biomes = s.seen.computeIfAbsent(kind, k -> new LinkedHashSet<>());
                    // Once 48 biomes are stored, new ones are dropped, not swapped in. setDirty
                    // runs only when a biome is actually added, so repeat spawns cause no save.
                    if (biomes.size() < MOST && biomes.add(key.location().toString())) s.setDirty();
                }));
    }
}
