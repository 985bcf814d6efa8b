// Stand-in for NeoForge's IModInfo: what a mod's neoforge.mods.toml says about it.
package net.neoforged.neoforgespi.language;

import java.util.List;

public interface IModInfo {
	String getModId();

	String getDisplayName();

	String getVersion();

	List<? extends ModVersion> getDependencies();

	interface ModVersion {
		String getModId();
	}
}
