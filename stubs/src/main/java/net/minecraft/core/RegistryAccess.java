// Stand-in for Minecraft's RegistryAccess: the built-in registries plus the data-driven ones a world holds.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public interface RegistryAccess extends HolderLookup.Provider {
    <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key);

    default <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        return this.<E>registry(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key));
    }

    /** The given world registries, then the built-in ones. */
    @SuppressWarnings("unchecked")
    static RegistryAccess of(Registry<?>... world) {
        return new RegistryAccess() {
            public <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key) {
                for (Registry<?> r : world) if (r.key().equals(key)) return Optional.of((Registry<E>) r);
                return Optional.ofNullable((Registry<E>) BuiltInRegistries.REGISTRY.get(key.location()));
            }
        };
    }
}
