// Stand-in for Minecraft's DimensionDataStorage: saved data by name, read from and written to <world>/data/<name>.dat
// (as SNBT text, not the game's compressed NBT).
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final Path folder;
    private final HolderLookup.Provider registries;

    public DimensionDataStorage(Path folder, HolderLookup.Provider registries) {
        this.folder = folder;
        this.registries = registries;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        T data = (T) cache.get(name);
        if (data == null) {
            CompoundTag saved = read(name);
            data = saved == null ? factory.constructor().get() : factory.deserializer().apply(saved.getCompound("data"), registries);
            cache.put(name, data);
        }
        return data;
    }

    private CompoundTag read(String name) {
        Path file = folder.resolve(name + ".dat");
        if (!Files.exists(file)) return null;
        try {
            return TagParser.parseTag(Files.readString(file, StandardCharsets.UTF_8));
        } catch (Exception e) {
            // Fails on an unreadable file, where Minecraft logs the error and makes the data new.
            throw new IllegalStateException("Could not read saved data " + file, e);
        }
    }

    /** Writes every dirty entry and marks it clean. */
    public void save() {
        cache.forEach((name, data) -> {
            if (!data.isDirty()) return;
            CompoundTag root = new CompoundTag();
            // Writes no DataVersion beside the data, unlike Minecraft.
            root.put("data", data.save(new CompoundTag(), registries));
            try {
                Files.createDirectories(folder);
                Files.writeString(folder.resolve(name + ".dat"), root.toString(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            data.setDirty(false);
        });
    }
}
