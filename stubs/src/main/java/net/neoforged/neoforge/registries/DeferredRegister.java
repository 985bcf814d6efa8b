// Stand-in for NeoForge's DeferredRegister: keeps entries and aliases; puts them into the registry on RegisterEvent.
package net.neoforged.neoforge.registries;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;

public class DeferredRegister<T> {
	private final ResourceKey<? extends Registry<T>> registryKey;
	private final String namespace;
	private final Map<DeferredHolder<T, ? extends T>, Supplier<? extends T>> entries = new LinkedHashMap<>();
	private final Map<ResourceLocation, ResourceLocation> aliases = new LinkedHashMap<>();

	protected DeferredRegister(ResourceKey<? extends Registry<T>> registryKey, String namespace) {
		this.registryKey = registryKey;
		this.namespace = namespace;
	}

	public static <T> DeferredRegister<T> create(ResourceKey<? extends Registry<T>> key, String namespace) {
		return new DeferredRegister<>(key, namespace);
	}

	public static Items createItems(String namespace) {
		return new Items(namespace);
	}

	/**
	 * A name given twice is not rejected here, so it becomes a second entry, unlike NeoForge,
	 * which throws on a duplicate registration.
	 */
	public <I extends T> DeferredHolder<T, I> register(String name, Supplier<? extends I> sup) {
		DeferredHolder<T, I> holder = holder(ResourceLocation.fromNamespaceAndPath(namespace, name));
		entries.put(holder, sup);
		return holder;
	}

	protected <I extends T> DeferredHolder<T, I> holder(ResourceLocation id) {
		return new DeferredHolder<>(ResourceKey.create(registryKey, id));
	}

	public Collection<DeferredHolder<T, ? extends T>> getEntries() {
		return Collections.unmodifiableSet(entries.keySet());
	}

	public void addAlias(ResourceLocation from, ResourceLocation to) {
		aliases.put(from, to);
	}

	/**
	 * Calling this again adds another listener here, unlike NeoForge, which throws when one
	 * register is attached to more than one bus.
	 */
	public void register(IEventBus bus) {
		bus.addListener(RegisterEvent.class, this::onRegister);
	}

	@SuppressWarnings("unchecked")
	private void onRegister(RegisterEvent event) {
		if (!event.getRegistryKey().equals(registryKey)) return;
		Registry<T> registry = (Registry<T>) event.getRegistry();
		for (var e : new ArrayList<>(entries.entrySet())) {
			T value = e.getValue().get();
			registry.register(e.getKey().getId(), value);
			((DeferredHolder<T, T>) e.getKey()).bind(value);
		}
		aliases.forEach(registry::addAlias);
	}

	public static class Items extends DeferredRegister<Item> {
		protected Items(String namespace) {
			super(Registries.ITEM, namespace);
		}

		@Override
		public <I extends Item> DeferredItem<I> register(String name, Supplier<? extends I> sup) {
			return (DeferredItem<I>) super.<I>register(name, sup);
		}

		@Override
		protected <I extends Item> DeferredHolder<Item, I> holder(ResourceLocation id) {
			return new DeferredItem<>(ResourceKey.create(Registries.ITEM, id));
		}
	}
}
