// Stand-in for Minecraft's Registry: a real id <-> value map with aliases, holders and tags; the host and
// DeferredRegister fill it through register / addAlias. A registry made with a default id answers unknown
// ids and values with that entry, as the game's defaulted registries do.
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    @Nullable
    private final ResourceLocation defaultId;
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<ResourceLocation, ResourceLocation> aliases = new LinkedHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key, @Nullable ResourceLocation defaultId) {
        this.key = key;
        this.defaultId = defaultId;
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    /** Adds an entry; an id or value may only be registered once. */
    public <V extends T> V register(ResourceLocation id, V value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id + " in " + key.location());
        if (byValue.containsKey(value)) throw new IllegalStateException("Value registered twice in " + key.location() + ": " + id);
        Holder.Reference<T> ref = new Holder.Reference<>(ResourceKey.create(key, id), value);
        byId.put(id, ref);
        byValue.put(value, ref);
        return value;
    }

    public static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        return registry.register(id, value);
    }

    /** Makes the old id from answer for the id to. */
    public void addAlias(ResourceLocation from, ResourceLocation to) {
        if (!from.equals(to)) aliases.put(from, to);
    }

    @Nullable
    private Holder.Reference<T> ref(@Nullable ResourceLocation id) {
        if (id == null) return null;
        for (int i = 0; i < 16 && !byId.containsKey(id) && aliases.containsKey(id); i++) id = aliases.get(id);
        return byId.get(id);
    }

    @Nullable
    public T get(@Nullable ResourceLocation id) {
        Holder.Reference<T> r = ref(id);
        if (r == null && defaultId != null) r = byId.get(defaultId);
        return r == null ? null : r.value();
    }

    public Optional<T> getOptional(@Nullable ResourceLocation id) {
        return Optional.ofNullable(ref(id)).map(Holder.Reference::value);
    }

    @Nullable
    public ResourceLocation getKey(T value) {
        Holder.Reference<T> r = byValue.get(value);
        return r != null ? r.key().location() : defaultId;
    }

    public boolean containsKey(ResourceLocation id) {
        return ref(id) != null;
    }

    public int size() {
        return byId.size();
    }

    public Set<ResourceLocation> keySet() {
        return java.util.Collections.unmodifiableSet(byId.keySet());
    }

    public Map<ResourceLocation, ResourceLocation> aliases() {
        return java.util.Collections.unmodifiableMap(aliases);
    }

    public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        return byId.values().stream().collect(Collectors.toMap(Holder.Reference::key, Holder.Reference::value,
                (a, b) -> a, LinkedHashMap::new)).entrySet();
    }

    public Stream<T> stream() {
        return byId.values().stream().map(Holder.Reference::value);
    }

    @Override
    public Iterator<T> iterator() {
        return stream().iterator();
    }

    public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> id) {
        return Optional.ofNullable(ref(id.location()));
    }

    public Stream<Holder.Reference<T>> holders() {
        return byId.values().stream();
    }

    /** The registered holder of value, or a plain direct holder for an unregistered one. */
    public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> r = byValue.get(value);
        return r != null ? r : Holder.direct(value);
    }

    /** Puts a registered value into a tag. */
    public void tag(TagKey<T> tag, T value) {
        byValue.get(value).tags.add(tag);
    }

    public HolderLookup<T> asLookup() {
        return this::getHolder;
    }
}
