// Stand-in for NeoForge's ModList: the mods the host found, in load order.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.neoforged.neoforgespi.language.IModInfo;

public class ModList {
	private static final ModList INSTANCE = new ModList();
	private final Map<String, ModContainer> mods = new LinkedHashMap<>();

	public static ModList get() {
		return INSTANCE;
	}

	/** Host only: adds a mod before any mod class is constructed. */
	public void add(ModContainer container) {
		mods.put(container.getModId(), container);
	}

	public Optional<? extends ModContainer> getModContainerById(String modId) {
		return Optional.ofNullable(mods.get(modId));
	}

	public List<IModInfo> getMods() {
		List<IModInfo> out = new ArrayList<>();
		mods.values().forEach(c -> out.add(c.getModInfo()));
		return out;
	}
}
