// Stand-in for NeoForge's FMLPaths: folders under the game folder StandInHost was started in.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
	GAMEDIR(""), CONFIGDIR("config");

	private final String sub;
	static Path root = Path.of("run").toAbsolutePath();

	FMLPaths(String sub) {
		this.sub = sub;
	}

	public Path get() {
		return sub.isEmpty() ? root : root.resolve(sub);
	}
}
