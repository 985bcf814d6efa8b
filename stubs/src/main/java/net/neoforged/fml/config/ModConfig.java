// Stand-in for NeoForge's ModConfig: only the config types; files are kept by ModContainer.
package net.neoforged.fml.config;

public class ModConfig {
	public enum Type {
		COMMON, CLIENT, SERVER
	}
}
