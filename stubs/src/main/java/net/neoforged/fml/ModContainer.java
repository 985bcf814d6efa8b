// Stand-in for NeoForge's ModContainer: one loaded mod, its bus and its config files.
package net.neoforged.fml;

import java.nio.file.Path;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforgespi.language.IModInfo;

public class ModContainer {
	private final IModInfo info;
	private final IEventBus bus;
	private final Map<ModConfig.Type, ModConfigSpec> configs = new EnumMap<>(ModConfig.Type.class);

	public ModContainer(IModInfo info, IEventBus bus) {
		this.info = info;
		this.bus = bus;
	}

	public String getModId() {
		return info.getModId();
	}

	public IModInfo getModInfo() {
		return info;
	}

	public IEventBus getEventBus() {
		return bus;
	}

	/** Reads config/<modid>-<type>.toml under the game folder (writing it when missing). */
	public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
		configs.put(type, spec);
		spec.load(configFile(type));
	}

	/** Rebinds every config to the current game folder (the host calls this for a new game). */
	public void reloadConfigs() {
		configs.forEach((type, spec) -> spec.load(configFile(type)));
	}

	private Path configFile(ModConfig.Type type) {
		return FMLPaths.CONFIGDIR.get().resolve(getModId() + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml");
	}
}
