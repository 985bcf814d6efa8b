package com.torlevik.natureworkshop.traiteditor.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;
import com.torlevik.natureworkshop.traiteditor.SynchedData;
import com.torlevik.natureworkshop.traiteditor.TraitRules;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.Comparator;
import java.util.HexFormat;
import java.util.List;
import java.util.TreeSet;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.fml.ModList;

/**
 * Brief: Remembers where a species' traits were found, so later visits can skip the work of finding
 * them again.
 * Details: Answers the editor learned itself are kept in a file in the game directory; answers that
 *          shipped with the mod are read from a bundled resource. A saved answer is only used while
 *          the mob's data layout, the mod that owns the mob and every mod the answer involves are the
 *          same versions as when it was saved.
 */
final class TraitCache {

    /** Version of the detection logic; saved answers made by any other version are refused. */
    static final int DETECTOR = 15;

    /**
     * Null until first use, then filled lazily. clear sets local to an empty object rather than
     * null, so the deleted file is not read back.
     */
    private static JsonObject local;
    private static JsonObject preload;
    /** Everything installed, as a hash, worked out once per run since the set cannot change. */
    private static String modsHash;

    private TraitCache() {}

    private static Path file() {
        return Minecraft.getInstance().gameDirectory.toPath().resolve("terrariums").resolve("trait_editor_cache.json");
    }

    /**
     * Brief: Find a species' traits without looking again, where a saved answer can still be trusted.
     * Details: Checks what the editor learned itself before what shipped with it. A saved answer is
     *          refused unless the detector version, the mob's data layout, the version of the mod that
     *          owns it, and the version of every mod it involves all match what saved it.
     *
     * @param mob   the mob to find the traits of
     * @param saved the mob's saved data, used to check its layout
     * @return the traits, or nothing if there is no answer worth trusting yet
     */
    static List<TraitSpec> find(LivingEntity mob, CompoundTag saved) {
        String type = typeId(mob);
        String structure = structure(mob, saved);
        String owner = owner(mob);
        // A local entry whose traits are no longer current falls through to the bundled answer
        // rather than ending the search.
        JsonObject entry = local().has(type) ? local().getAsJsonObject(type) : null;
        if (entry != null && matches(entry, structure, owner) && involvedUnchanged(entry)) {
            var specs = specs(entry);
            if (specs != null) {
                return specs;
            }
        }
        entry = preload().has(type) ? preload().getAsJsonObject(type) : null;
        if (entry != null && matches(entry, structure, owner) && involvedUnchanged(entry)) {
            // May still return null when a bundled trait is no longer current.
            return specs(entry);
        }
        return null;
    }

    /**
     * Brief: Put away an answer with everything it was worked out from, so it can be trusted next time.
     * Details: Writes a temporary file then moves it into place, so a crash while writing cannot leave a
     *          file cut off in the middle.
     *
     * @param mob   the mob the answer was for
     * @param saved the mob's saved data, used to record its layout
     * @param specs the traits that were found
     */
    static void store(LivingEntity mob, CompoundTag saved, List<TraitSpec> specs) {
        JsonObject entry = new JsonObject();
        entry.addProperty("detector", DETECTOR);
        entry.addProperty("structure", structure(mob, saved));
        entry.addProperty("owner", owner(mob));
        // Every mod the answer involves, with its version at the time, so an update to any of them
        // makes the answer be worked out again.
        entry.add("involved", involved(mob, specs));
        var arr = new JsonArray();
        for (TraitSpec s : specs) {
            arr.add(s.toJson());
        }
        entry.add("traits", arr);
        // The in-memory answer is replaced first, so it is used for the rest of the run even if
        // writing the file fails.
        local().add(typeId(mob), entry);
        try {
            Path path = file();
            Files.createDirectories(path.getParent());
            Path tmp = path.resolveSibling(path.getFileName() + ".tmp");
            // Writes the whole learned map each time, not just this entry.
            Files.writeString(tmp, local().toString(), StandardCharsets.UTF_8);
            // If the file system cannot move atomically this throws, the warning below is logged
            // and the previous file stays as it was.
            Files.move(tmp, path, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (Exception e) {
            LogUtils.getLogger().warn("Trait Editor: could not save what it learned", e);
        }
    }

    /**
     * @return true if the editor has saved an answer of its own for this species
     */
    static boolean learned(String typeId) {
        return local().has(typeId);
    }

    /**
     * Brief: Forget every answer the editor worked out itself.
     * Details: Empties the learned answers and deletes their file, so each species is worked out again.
     */
    static void clear() {
        local = new JsonObject();
        try {
            Files.deleteIfExists(file());
        } catch (Exception ignored) {
            // It is only a cache.
        }
    }

    private static boolean matches(JsonObject entry, String structure, String owner) {
        // A missing detector fails the check. A missing structure or owner reads as "", which
        // never equals a structure hash.
        return entry.has("detector") && entry.get("detector").getAsInt() == DETECTOR
                && structure.equals(text(entry, "structure")) && owner.equals(text(entry, "owner"));
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : "";
    }

    private static List<TraitSpec> specs(JsonObject entry) {
        try {
            var out = new java.util.ArrayList<TraitSpec>();
            // A missing traits array or a malformed element throws and is caught below, so the
            // entry is treated as absent.
            for (JsonElement e : entry.getAsJsonArray("traits")) {
                TraitSpec spec = TraitSpec.fromJson(e.getAsJsonObject());
                // A saved trait that is no longer current makes the whole answer untrusted.
                if (!spec.current()) {
                    return null;
                }
                out.add(spec);
            }
            return out;
        } catch (RuntimeException broken) {
            return null;
        }
    }

    private static JsonObject local() {
        if (local == null) {
            local = new JsonObject();
            try {
                Path path = file();
                if (Files.exists(path)) {
                    // A file that is unreadable or not a JSON object leaves an empty map, and the
                    // next store overwrites it.
                    local = JsonParser.parseString(Files.readString(path, StandardCharsets.UTF_8)).getAsJsonObject();
                }
            } catch (Exception unreadable) {
                local = new JsonObject();
            }
        }
        return local;
    }

    private static JsonObject preload() {
        if (preload == null) {
            preload = new JsonObject();
            // A jar without the bundled file simply has no shipped answers.
            try (InputStream in = TraitCache.class.getResourceAsStream("/terrariums/trait_editor_preload.json")) {
                if (in != null) {
                    preload = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                }
            } catch (Exception unreadable) {
                preload = new JsonObject();
            }
        }
        return preload;
    }

    /**
     * Brief: The registry id of a mob's type, as used in the cache.
     *
     * @param mob The mob whose type to name
     * @return The type's registry id
     */
    static String typeId(LivingEntity mob) {
        return BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType()).toString();
    }

    /**
     * Brief: Which mod, at which version, owns a mob's type.
     * Details: Written as "modid@version", or just the namespace when no mod with that id is loaded.
     *
     * @param mob The mob whose owning mod to name
     * @return The owning mod's id and version
     */
    static String owner(LivingEntity mob) {
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType());
        // The concatenation turns the version object into text, matching version() below.
        return ModList.get().getModContainerById(id.getNamespace())
                .map(c -> id.getNamespace() + "@" + c.getModInfo().getVersion())
                .orElse(id.getNamespace());
    }

    /**
     * Brief: The version of every mod an answer involves, keyed by mod id.
     * Details: Includes the mob's own namespace, the namespaces of string values that look like ids,
     *          and the namespace of each trait's registry. A mod that is not loaded is recorded as
     *          "absent".
     *
     * @param mob    the mob the answer was for
     * @param traits the traits that were found
     * @return the versions, keyed by mod id
     */
    private static JsonObject involved(LivingEntity mob, List<TraitSpec> traits) {
        var ids = new TreeSet<String>();
        ids.add(BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType()).getNamespace());
        for (TraitSpec spec : traits) {
            for (JsonElement e : spec.values) {
                // Quotes are removed before the colon is looked for.
                if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
                    // Example: "\"minecraft:cod\"" becomes minecraft:cod, giving the id minecraft.
                    String v = e.getAsString().replace("\"", "");
                    int colon = v.indexOf(':');
                    // Only text before the colon that looks like a namespace counts as a mod id.
                    if (colon > 0 && v.substring(0, colon).matches("[a-z0-9_.-]+")) {
                        ids.add(v.substring(0, colon));
                    }
                }
            }
            if (spec.registry != null) {
                // A registry with no colon gives an empty id, since indexOf's -1 is raised to 0.
                // Empty ids are skipped below.
                ids.add(spec.registry.substring(0, Math.max(0, spec.registry.indexOf(':'))));
            }
        }
        var out = new JsonObject();
        for (String id : ids) {
            if (!id.isEmpty()) {
                out.addProperty(id, version(id));
            }
        }
        return out;
    }

    private static boolean involvedUnchanged(JsonObject entry) {
        // An entry without this field cannot prove nothing changed, so it is not trusted.
        if (!entry.has("involved")) {
            return false;
        }
        for (var e : entry.getAsJsonObject("involved").entrySet()) {
            // A mod recorded as "absent" that is now loaded also counts as changed, and so does
            // the reverse.
            if (!e.getValue().getAsString().equals(version(e.getKey()))) {
                return false;
            }
        }
        return true;
    }

    private static String version(String modId) {
        return ModList.get().getModContainerById(modId)
                .map(c -> c.getModInfo().getVersion().toString()).orElse("absent");
    }

    /**
     * Brief: The display name of a mod.
     * Details: Falls back to the id when no mod with that id is loaded.
     *
     * @param modId the mod's id
     * @return its display name, or its id if it is not loaded
     */
    static String modName(String modId) {
        return ModList.get().getModContainerById(modId)
                .map(c -> c.getModInfo().getDisplayName()).orElse(modId);
    }

    /**
     * Brief: A short summary of every installed mod, id and version, hashed to stay small.
     * Details: Computed once per run since the installed set cannot change while the game runs.
     *
     * @return the mod set, as a hash
     */
    static String mods() {
        if (modsHash == null) {
            var all = new TreeSet<String>();
            // The TreeSet sorts the entries, so the hash does not depend on the order the mods are
            // listed in.
            ModList.get().getMods().forEach(m -> all.add(m.getModId() + "@" + m.getVersion()));
            modsHash = hash(String.join(",", all));
        }
        return modsHash;
    }

    /**
     * Brief: A hash of the layout of a mob's data.
     * Details: Covers the id and value class of each synched data item, and the tag type of each
     *          editable key in the saved data, so an answer worked out for one layout is not used for
     *          another.
     *
     * @param mob   the mob to look at
     * @param saved its saved data, or nothing if there is none
     * @return the layout, as a hash
     */
    static String structure(LivingEntity mob, CompoundTag saved) {
        StringBuilder out = new StringBuilder();
        var items = new java.util.ArrayList<>(SynchedData.items(mob.getEntityData()));
        // Sorted by accessor id so the hash does not depend on the order the items come back in.
        items.sort(Comparator.comparingInt(i -> i.getAccessor().id()));
        for (var item : items) {
            Object v = item.getValue();
            out.append(item.getAccessor().id()).append(':')
                    .append(v == null ? "null" : v.getClass().getName()).append(';');
        }
        // Separates the synched part from the saved part, so the two cannot run together into the
        // same text.
        out.append('|');
        if (saved != null) {
            // Keys are sorted, so the hash does not depend on the tag's own key order.
            for (String key : new TreeSet<>(saved.getAllKeys())) {
                if (TraitRules.editableKey(key)) {
                    out.append(key).append(':').append(saved.getTagType(key)).append(';');
                }
            }
        }
        return hash(out.toString());
    }

    private static String hash(String text) {
        try {
            // SHA-1 gives 40 hex characters. The fallback gives a shorter hex string from
            // String.hashCode.
            byte[] d = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().formatHex(d);
        } catch (Exception impossible) {
            return Integer.toHexString(text.hashCode());
        }
    }
}
