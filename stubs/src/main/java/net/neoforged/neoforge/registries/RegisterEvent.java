// Stand-in for NeoForge's RegisterEvent: posted on each mod bus once per registry.
package net.neoforged.neoforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/**
 * There is no register helper here, so listeners must go through getRegistry, unlike NeoForge's
 * event, which also offers register with a key, id and supplier.
 */
public class RegisterEvent extends Event implements IModBusEvent {
	private final ResourceKey<? extends Registry<?>> key;
	private final Registry<?> registry;

	public RegisterEvent(ResourceKey<? extends Registry<?>> key, Registry<?> registry) {
		this.key = key;
		this.registry = registry;
	}

	public ResourceKey<? extends Registry<?>> getRegistryKey() {
		return key;
	}

	public Registry<?> getRegistry() {
		return registry;
	}
}
