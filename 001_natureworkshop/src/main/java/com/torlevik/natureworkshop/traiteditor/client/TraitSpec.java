package com.torlevik.natureworkshop.traiteditor.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.torlevik.natureworkshop.traiteditor.TraitRules;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.Tag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * One editable trait: where to find it, what type its value has, and which values
 * it offers. A synched trait is found by its data id, the other kinds by a key.
 * Specs are written to and read from JSON.
 */
final class TraitSpec {

    enum Kind { SYNCHED, SAVED, IDENTITY }

    enum Type {
        INT, BYTE, BOOL, FLOAT, HOLDER,
        OBJECT,   // live object from a known Minecraft registry, by id
        STRING,
        TAG       // an arbitrary Tag, carried as SNBT
    }

    final String label;
    final Kind kind;
    final int dataId;      // synched: the data id
    final String key;      // other kinds: the key
    final int lane;        // slot within a multi-lane trait, -1 if single
    final Type type;
    final String registry; // HOLDER or OBJECT: the registry the values come from
    final int registrySize; // size when captured, to know when it changes
    final List<JsonElement> values;
    final List<String> names;
    final boolean slider;     // show a min..max slider, not a dropdown
    final double min, max;

    /** Another trait id this one depends on, and the value it needs. */
    int requiresId = -1;
    JsonElement requiresValue;
    Type requiresType;

    TraitSpec requiring(int id, JsonElement value, Type type) {
        this.requiresId = id;
        this.requiresValue = value;
        this.requiresType = type;
        return this;
    }

    /** The typed value this trait requires another to be, or null. */
    Object requiredValue() {
        if (requiresId < 0 || requiresValue == null) return null;
        // The probe carries only the required type and no registry, so a HOLDER or OBJECT
        // requirement always decodes to null here. Scalar, string and tag requirements decode
        // normally.
        TraitSpec probe = new TraitSpec("", Kind.SYNCHED, requiresId, null, -1,
                requiresType, null, 0, List.of(), List.of(), false, 0, 0);
        return probe.decode(requiresValue);
    }

    int twinId = -1; // another synched id to copy this value to

    TraitSpec(String label, Kind kind, int dataId, String key, int lane, Type type,
              String registry, int registrySize,
              List<JsonElement> values, List<String> names,
              boolean slider, double min, double max) {
        this.label = label; this.kind = kind; this.dataId = dataId; this.key = key;
        this.lane = lane; this.type = type; this.registry = registry;
        this.registrySize = registrySize;
        this.values = values; this.names = names;
        this.slider = slider; this.min = min; this.max = max;
    }

    /** A copy with a different label. */
    TraitSpec relabel(String label) {
        // The values and names lists are passed by reference, so the copy shares them with this
        // spec.
        TraitSpec out = new TraitSpec(label, kind, dataId, key, lane, type, registry,
                registrySize, values, names, slider, min, max);
        out.requiresId = requiresId;
        out.twinId = twinId;
        out.requiresValue = requiresValue;
        out.requiresType = requiresType;
        return out;
    }

    /** What a value of this kind holds, read off its Java type. */
    static Type typeOf(Object value) {
        // Anything unmatched, null included, falls through to OBJECT.
        if (value instanceof Tag) return Type.TAG;
        if (value instanceof Integer) return Type.INT;
        if (value instanceof Byte) return Type.BYTE;
        if (value instanceof Boolean) return Type.BOOL;
        if (value instanceof Float) return Type.FLOAT;
        if (value instanceof Holder) return Type.HOLDER;
        if (value instanceof String) return Type.STRING;
        return Type.OBJECT;
    }

    /** The name of the registry a value comes from, either a Holder's or a known one. */
    static String registryOf(Object value) {
        if (value instanceof Holder<?> h) {
            // A holder with no registry key, such as a direct holder, has no registry name and
            // gives null.
            return h.unwrapKey().map(k -> k.registry().toString()).orElse(null);
        }
        Registry<Object> builtin = TraitRules.builtinRegistryOf(value);
        if (builtin == null) return null;
        ResourceLocation id = registryKey(builtin);
        return id == null ? null : id.toString();
    }

    /** The id of a built-in registry. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static ResourceLocation registryKey(Registry<?> reg) {
        return BuiltInRegistries.REGISTRY.getKey(reg);
    }

    // ----- json -----

    /** A value as JSON, or null if it cannot be named. */
    static JsonElement encode(Object value) {
        // A tag is stored as SNBT text. decode parses it back by wrapping it in a compound.
        if (value instanceof Tag t) return new JsonPrimitive(t.toString());
        if (value instanceof Boolean b) return new JsonPrimitive(b);
        // Integer, Byte and Float all become plain JSON numbers. The spec's type restores the Java
        // type on decode.
        if (value instanceof Number n) return new JsonPrimitive(n);
        if (value instanceof String s) return new JsonPrimitive(s);
        if (value instanceof Holder<?> h) {
            return h.unwrapKey().<JsonElement>map(k -> new JsonPrimitive(k.location().toString()))
                    .orElse(null);
        }
        // Otherwise an object from a built-in registry, named by its id there.
        Registry<Object> builtin = TraitRules.builtinRegistryOf(value);
        ResourceLocation id = builtin == null ? null : builtin.getKey(value);
        return id == null ? null : new JsonPrimitive(id.toString());
    }

    /** Turns a JSON value back into this trait's typed value, or null if it no longer exists. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    Object decode(JsonElement e) {
        // Any failure yields null, the same as a value that no longer exists. That covers a wrong
        // JSON kind, bad SNBT, an unparsable id or a missing registry.
        try {
            return switch (type) {
                case INT -> e.getAsInt();
                // The narrowing cast keeps only the low 8 bits, so 300 decodes as 44.
                case BYTE -> (byte) e.getAsInt();
                case BOOL -> e.getAsBoolean();
                case FLOAT -> e.getAsFloat();
                case HOLDER -> {
                    Registry reg = liveRegistry();
                    ResourceLocation id = ResourceLocation.tryParse(e.getAsString());
                    if (reg == null || id == null) yield null;
                    yield reg.getHolder(ResourceKey.create(reg.key(), id)).orElse(null);
                }
                case OBJECT -> {
                    Registry<?> reg = liveRegistry();
                    ResourceLocation id = ResourceLocation.tryParse(e.getAsString());
                    yield reg == null || id == null ? null : reg.get(id);
                }
                case STRING -> e.getAsString();
                // The wrapper lets any SNBT value parse, not just a compound. For example "5b"
                // becomes {v:5b}, and the byte tag is read back out of key v.
                case TAG -> TagParser.parseTag("{v:" + e.getAsString() + "}").get("v");
            };
        } catch (Exception broken) {
            return null;
        }
    }

    /** The live registry this trait's values come from, or null if it cannot be found. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    Registry<?> liveRegistry() {
        if (registry == null) return null;
        ResourceLocation id = ResourceLocation.tryParse(registry);
        if (id == null) return null;
        // OBJECT values resolve without a world. HOLDER values need the loaded level's registries
        // and give null when none is loaded.
        if (type == Type.OBJECT) {
            // Object values come from the built-in registries, not the world's.
            return BuiltInRegistries.REGISTRY.get(id);
        }
        if (Minecraft.getInstance().level == null) return null;
        return Minecraft.getInstance().level.registryAccess()
                .registry(ResourceKey.createRegistryKey(id)).orElse(null);
    }

    /** Whether this trait's values are still worth showing: a live registry may have changed size. */
    boolean current() {
        // Only HOLDER specs go stale. OBJECT and scalar value lists are always treated as current.
        if (type != Type.HOLDER) return true;
        Registry<?> reg = liveRegistry();
        // A size differing from the one captured marks the offered values as out of date. A
        // missing registry does too.
        return reg != null && reg.size() == registrySize;
    }

    JsonObject toJson() {
        JsonObject o = new JsonObject();
        o.addProperty("label", label);
        o.addProperty("kind", kind.name());
        // fromJson reads "id" for SYNCHED and "key" otherwise, so the two must stay in step.
        if (kind == Kind.SYNCHED) o.addProperty("id", dataId); else o.addProperty("key", key);
        if (lane >= 0) o.addProperty("lane", lane);
        o.addProperty("type", type.name());
        if (registry != null) {
            o.addProperty("registry", registry);
            o.addProperty("registrySize", registrySize);
        }
        // fromJson reads "requiresValue" and "requiresType" whenever "requires" is present, so all
        // three are written together.
        if (requiresId >= 0 && requiresValue != null) {
            o.addProperty("requires", requiresId);
            o.add("requiresValue", requiresValue);
            o.addProperty("requiresType", requiresType.name());
        }
        if (twinId >= 0) o.addProperty("twin", twinId);
        // fromJson decides slider mode from the presence of "min" alone. Slider specs therefore
        // store no values or names.
        if (slider) {
            o.addProperty("min", min);
            o.addProperty("max", max);
        } else {
            JsonArray v = new JsonArray(); values.forEach(v::add); o.add("values", v);
            JsonArray n = new JsonArray(); names.forEach(n::add); o.add("names", n);
        }
        return o;
    }

    static TraitSpec fromJson(JsonObject o) {
        Kind kind = Kind.valueOf(o.get("kind").getAsString());
        boolean slider = o.has("min");
        List<JsonElement> values = new ArrayList<>();
        List<String> names = new ArrayList<>();
        if (!slider) {
            o.getAsJsonArray("values").forEach(values::add);
            o.getAsJsonArray("names").forEach(n -> names.add(n.getAsString()));
        }
        return new TraitSpec(o.get("label").getAsString(), kind,
                kind == Kind.SYNCHED ? o.get("id").getAsInt() : -1,
                kind != Kind.SYNCHED ? o.get("key").getAsString() : null,
                o.has("lane") ? o.get("lane").getAsInt() : -1,
                Type.valueOf(o.get("type").getAsString()),
                o.has("registry") ? o.get("registry").getAsString() : null,
                o.has("registrySize") ? o.get("registrySize").getAsInt() : 0,
                values, names, slider,
                slider ? o.get("min").getAsDouble() : 0, slider ? o.get("max").getAsDouble() : 0)
                .requiringFrom(o);
    }

    /**
     * The twin and requirement fields are not constructor arguments, so they are applied after
     * construction.
     */
    private TraitSpec requiringFrom(JsonObject o) {
        if (o.has("twin")) twinId = o.get("twin").getAsInt();
        if (o.has("requires")) requiring(o.get("requires").getAsInt(),
                o.get("requiresValue"), Type.valueOf(o.get("requiresType").getAsString()));
        return this;
    }
}
