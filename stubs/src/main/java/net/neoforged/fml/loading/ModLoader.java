// Stand-in for NeoForge's mod loading: finds each neoforge.mods.toml on the classpath, orders the mods by their
// dependencies, constructs their @Mod classes, registers their @EventBusSubscriber classes and posts the loading events.
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.neoforged.neoforgespi.language.IModInfo;

final class ModLoader {
	static final String TOML = "META-INF/neoforge.mods.toml";

	record Dependency(String getModId) implements IModInfo.ModVersion {
	}

	record Info(String getModId, String getVersion, String getDisplayName, List<Dependency> getDependencies,
			String root) implements IModInfo {
	}

	private ModLoader() {}

	/** Loads every mod on the classpath; answers the containers in load order. */
	static List<ModContainer> load() {
		List<Info> found = new ArrayList<>();
		try {
			for (URL url : java.util.Collections.list(ModLoader.class.getClassLoader().getResources(TOML))) {
				String text;
				try (InputStream in = url.openStream()) {
					text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
				}
				String u = url.toString();
				found.addAll(parse(text, u.substring(0, u.length() - TOML.length())));
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		List<ModContainer> mods = new ArrayList<>();
		for (Info info : ordered(found)) {
			ModContainer container = new ModContainer(info, BusBuilder.builder().build());
			ModList.get().add(container);
			mods.add(container);
		}
		for (String c : List.of("world.level.block.Blocks", "world.item.Items", "world.entity.EntityType",
				"world.level.block.entity.BlockEntityType", "sounds.SoundEvents", "core.particles.ParticleTypes",
				"core.component.DataComponents")) {
			try {
				Class.forName("net.minecraft." + c); // vanilla entries register themselves in class init
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
		for (ModContainer mod : mods) construct(mod);
		List<ResourceKey<? extends Registry<?>>> keys = new ArrayList<>(List.of(Registries.BLOCK, Registries.ITEM));
		for (Registry<?> r : BuiltInRegistries.REGISTRY) if (!keys.contains(r.key())) keys.add(r.key());
		for (ResourceKey<? extends Registry<?>> key : keys) {
			Registry<?> registry = BuiltInRegistries.REGISTRY.get(key.location());
			mods.forEach(m -> m.getEventBus().post(new RegisterEvent(key, registry)));
		}
		postAll(mods, new RegisterPayloadHandlersEvent());
		postAll(mods, new FMLClientSetupEvent());
		for (var tab : BuiltInRegistries.CREATIVE_MODE_TAB.entrySet()) {
			List<ItemStack> items = new ArrayList<>(tab.getValue().generate());
			postAll(mods, new BuildCreativeModeTabContentsEvent(tab.getKey(), items));
			tab.getValue().setDisplayItems(items);
		}
		return mods;
	}

	static void postAll(List<ModContainer> mods, Event event) {
		mods.forEach(m -> m.getEventBus().post(event));
	}

	/** Reads the keys the host needs: each [[mods]] modId, version and displayName, and dependencies' modId. */
	static List<Info> parse(String toml, String root) {
		List<Info> mods = new ArrayList<>();
		Map<String, List<Dependency>> deps = new LinkedHashMap<>();
		Map<String, String> table = null;
		List<Map<String, String>> tables = new ArrayList<>();
		String multi = null;
		// Unlike NeoForge's full TOML reader, only [[...]] headers start a table and only
		// single-line key = value pairs are kept, as raw text with outer quotes trimmed;
		// multi-line strings are skipped.
		for (String line : toml.split("\r?\n")) {
			line = line.strip();
			if (multi != null) {
				if (line.contains(multi)) multi = null;
				continue;
			}
			if (line.startsWith("[[")) {
				table = new LinkedHashMap<>();
				table.put("[", line.substring(2, line.indexOf("]]")).strip());
				tables.add(table);
			} else if (table != null && line.contains("=") && !line.startsWith("#")) {
				String key = line.substring(0, line.indexOf('=')).strip();
				String value = line.substring(line.indexOf('=') + 1).strip();
				for (String q : new String[] {"'''", "\"\"\""})
					if (value.startsWith(q) && value.indexOf(q, 3) < 0) multi = q;
				table.put(key, value.replaceAll("^[\"']+|[\"']+$", ""));
			}
		}
		for (Map<String, String> t : tables)
			if (t.get("[").startsWith("dependencies."))
				deps.computeIfAbsent(t.get("[").substring(13), k -> new ArrayList<>()).add(new Dependency(t.get("modId")));
		for (Map<String, String> t : tables)
			if (t.get("[").equals("mods")) {
				String id = t.get("modId");
				mods.add(new Info(id, t.getOrDefault("version", "0"), t.getOrDefault("displayName", id),
						List.copyOf(deps.getOrDefault(id, List.of())), root));
			}
		return mods;
	}

	/** Each mod after the found mods it depends on. */
	static List<Info> ordered(List<Info> found) {
		Map<String, Info> byId = new LinkedHashMap<>();
		found.forEach(i -> byId.put(i.getModId(), i));
		List<Info> out = new ArrayList<>();
		List<String> visiting = new ArrayList<>();
		for (Info info : found) visit(info, byId, out, visiting);
		return out;
	}

	private static void visit(Info info, Map<String, Info> byId, List<Info> out, List<String> visiting) {
		if (out.contains(info)) return;
		if (visiting.contains(info.getModId())) throw new IllegalStateException("Dependency cycle at " + info.getModId());
		visiting.add(info.getModId());
		// Dependencies that were not found are passed over, and version ranges and ordering are
		// not read, so each found dependency loads first; NeoForge stops loading on a missing
		// required dependency.
		for (Dependency d : info.getDependencies()) if (byId.containsKey(d.getModId())) visit(byId.get(d.getModId()), byId, out, visiting);
		out.add(info);
	}

	/** Constructs the mod's @Mod class and registers its @EventBusSubscriber classes (client side included). */
	private static void construct(ModContainer mod) {
		Info info = (Info) mod.getModInfo();
		List<Class<?>> subscribers = new ArrayList<>();
		boolean made = false;
		for (Class<?> c : annotated(info.root())) {
			Mod m = c.getAnnotation(Mod.class);
			if (m != null && m.value().equals(info.getModId())) {
				try {
					// Only a public (IEventBus, ModContainer) constructor is taken; NeoForge also
					// accepts other mixes of these parameters and Dist, or none.
					c.getConstructor(IEventBus.class, ModContainer.class).newInstance(mod.getEventBus(), mod);
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException("Could not construct mod " + info.getModId(), e);
				}
				made = true;
			}
			EventBusSubscriber s = c.getAnnotation(EventBusSubscriber.class);
			if (s != null && (s.modid().isEmpty() || s.modid().equals(info.getModId()))
					&& List.of(s.value()).contains(Dist.CLIENT)) subscribers.add(c);
		}
		if (!made) throw new IllegalStateException("No @Mod class for " + info.getModId() + " in " + info.root());
		for (Class<?> c : subscribers)
			(c.getAnnotation(EventBusSubscriber.class).bus() == EventBusSubscriber.Bus.MOD ? mod.getEventBus() : NeoForge.EVENT_BUS).register(c);
	}

	/** The classes under a classpath root (a folder or a jar) that carry an FML annotation. */
	private static List<Class<?>> annotated(String root) {
		List<Class<?>> out = new ArrayList<>();
		try {
			if (root.startsWith("jar:")) {
				try (JarFile jar = new JarFile(Path.of(new URL(root.substring(4, root.length() - 2)).toURI()).toFile())) {
					for (JarEntry e : java.util.Collections.list(jar.entries()))
						if (e.getName().endsWith(".class")) {
							try (InputStream in = jar.getInputStream(e)) {
								add(e.getName(), in.readAllBytes(), out);
							}
						}
				}
			} else {
				Path dir = Path.of(new URL(root).toURI());
				try (Stream<Path> files = Files.walk(dir)) {
					for (Path p : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class"))::iterator)
						add(dir.relativize(p).toString().replace('\\', '/'), Files.readAllBytes(p), out);
				}
			}
		} catch (IOException | java.net.URISyntaxException e) {
			throw new IllegalStateException("Cannot scan " + root, e);
		}
		return out;
	}

	private static void add(String file, byte[] bytes, List<Class<?>> out) {
		String text = new String(bytes, StandardCharsets.ISO_8859_1);
		// Annotated classes are found by searching the class bytes for the annotation's type
		// descriptor, not by parsing them as NeoForge's scanner does.
		if (!text.contains("Lnet/neoforged/fml/common/Mod;") && !text.contains("Lnet/neoforged/fml/common/EventBusSubscriber;")) return;
		try {
			out.add(Class.forName(file.substring(0, file.length() - 6).replace('/', '.'), false, ModLoader.class.getClassLoader()));
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
