// Stand-in for NeoForge's DeferredHolder: an entry's id, answering its value once its register has run.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DeferredHolder<R, T extends R> implements Supplier<T> {
	private final ResourceKey<R> key;
	private T value;

	protected DeferredHolder(ResourceKey<R> key) {
		this.key = key;
	}

	@SuppressWarnings("unchecked")
	void bind(R value) {
		this.value = (T) value;
	}

	@Override
	public T get() {
		if (value == null) throw new IllegalStateException("Registry object not present: " + key.location());
		return value;
	}

	public ResourceLocation getId() {
		return key.location();
	}
}
