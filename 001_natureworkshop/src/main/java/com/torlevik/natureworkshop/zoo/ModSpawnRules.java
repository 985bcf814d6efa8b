/*
 * Finds which biomes a mod's own spawn file admits for an entity type. It reads the JSON from the
 * server's resources in the entity's namespace, pools the test groups of every species listed
 * there, then checks every biome in the registry against those pools. A missing file, a missing
 * species array or any read or parse error yields an empty set rather than a partial one.
 */
package com.torlevik.natureworkshop.zoo;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.biome.Biome;

/**
 * Reading a mod's own spawn rules for a species: its entities/<type>.json
 * lists species, each with spawnBiomes entries. Every entry is an "AND" group
 * of biome tests; a biome is admitted when all tests of any one group pass.
 */
final class ModSpawnRules
{
    private ModSpawnRules() {}

    /** Sorted biome ids the rules admit; empty when the species has none. */
    static Set<String> biomes(final MinecraftServer server, final EntityType<?> type) {
        final ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(type);
        // For type "foo:bar" this looks up "foo:entities/bar.json".
        final ResourceLocation file = ResourceLocation.fromNamespaceAndPath(id.getNamespace(),
                "entities/" + id.getPath() + ".json");
        // Groups from all species are pooled, so a biome admitted by any species in the file
        // counts.
        final List<List<String>> groups = new ArrayList<>();
        final Optional<Resource> resource = server.getResourceManager().getResource(file);
        if (resource.isEmpty()) return Set.of();
        try (Reader reader = resource.get().openAsReader()) {
            final JsonElement root = JsonParser.parseReader(reader);
            if (!root.isJsonObject() || !root.getAsJsonObject().has("species")) return Set.of();
            for (final JsonElement kind : root.getAsJsonObject().getAsJsonArray("species")) {
                if (!kind.isJsonObject()) continue;
                final JsonObject k = kind.getAsJsonObject();
                if (!k.has("spawnBiomes") || !k.get("spawnBiomes").isJsonArray()) continue;
                for (final JsonElement group : k.getAsJsonArray("spawnBiomes")) {
                    final List<String> tests = new ArrayList<>();
                    // A bare string becomes a one-test group; an array is a group whose tests must
                    // all pass. A non-string token throws here and empties the whole result below.
                    if (group.isJsonArray()) for (final JsonElement t : group.getAsJsonArray()) tests.add(t.getAsString());
                    else tests.add(group.getAsString());
                    // Empty groups are dropped because allMatch over no tests is true and would
                    // admit every biome.
                    if (!tests.isEmpty()) groups.add(tests);
                }
            }
        } catch (final Exception unreadable) {
            return Set.of();
        }
        // A TreeSet keeps the ids sorted as strings and drops duplicates.
        final Set<String> out = new TreeSet<>();
        final Registry<Biome> biomes = server.registryAccess().registryOrThrow(Registries.BIOME);
        for (final Holder.Reference<Biome> biome : biomes.holders().toList()) {
            for (final List<String> group : groups) {
                if (group.stream().allMatch(t -> passes(biome, t))) {
                    out.add(biome.key().location().toString());
                    // The first passing group is enough; the rest are not tried.
                    break;
                }
            }
        }
        return out;
    }

    /** One token against one biome: resource|id or tag|id (bare ids are tags), '!' anywhere inverts. */
    private static boolean passes(final Holder<Biome> biome, final String test) {
        final boolean not = test.contains("!");
        // '#' is removed as well, so "#minecraft:is_forest" is read as a tag test.
        final String clean = test.replaceAll("[!#]", "").trim();
        final int bar = clean.indexOf('|');
        // Any kind other than "resource", including unknown ones, is treated as a tag.
        final String kind = bar < 0 ? "tag" : clean.substring(0, bar);
        final String key = bar < 0 ? clean : clean.substring(bar + 1);
        boolean pass;
        if (kind.equals("resource")) {
            final ResourceLocation at = ResourceLocation.tryParse(key);
            pass = at != null && biome.is(at);
        } else {
            // Tags without a namespace are tried in the minecraft, forge and c namespaces.
            pass = false;
            // For "is_forest" the tags minecraft:is_forest, forge:is_forest and c:is_forest are
            // tried, and a match on any one passes.
            for (final String tag : key.contains(":") ? new String[]{key}
                    : new String[]{"minecraft:" + key, "forge:" + key, "c:" + key}) {
                final ResourceLocation at = ResourceLocation.tryParse(tag);
                if (at != null && biome.is(TagKey.create(Registries.BIOME, at))) pass = true;
            }
        }
        // Flips the result when '!' was present: "!tag|is_ocean" passes for non-ocean biomes, and
        // an id that fails to parse then passes too.
        return pass != not;
    }
}
