package com.torlevik.example;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.loading.StandInHost;

/** Loads both mods on the stand-in host and prints, per mod and registry, the ids it registered and its terrariums: aliases. */
public final class Example {
	private Example() {}

	public static void main(String[] args) {
		StandInHost host = StandInHost.start(Path.of(args.length > 0 ? args[0] : "run"));
		for (String mod : host.mods()) {
			System.out.println("== " + mod);
			for (Registry<?> registry : BuiltInRegistries.REGISTRY) print(mod, registry);
		}
	}

	private static <T> void print(String mod, Registry<T> registry) {
		List<String> ids = new ArrayList<>();
		for (ResourceLocation id : registry.keySet()) if (id.getNamespace().equals(mod)) ids.add(id.getPath());
		// Registries with none of this mod's ids print nothing, aliases included.
		if (ids.isEmpty()) return;
		System.out.println("  " + registry.key().location() + " (" + ids.size() + "): " + String.join(", ", ids));
		registry.aliases().forEach((from, to) -> {
			ResourceLocation resolved = registry.getKey(registry.get(from));
			if (from.getNamespace().equals("terrariums") && to.getNamespace().equals(mod))
				System.out.println("    " + from + " -> " + resolved);
		});
	}
}
