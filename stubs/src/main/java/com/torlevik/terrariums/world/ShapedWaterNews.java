// Stand-in for the terrariums library's ShapedWaterNews: brings shaped-water changes to the client's copy.
package com.torlevik.terrariums.world;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

public final class ShapedWaterNews {
	private ShapedWaterNews() {}

	/** Each value is a look code, or -1 for a position that went back to plain water. */
	public static void send(ServerLevel level, Map<BlockPos, Integer> changes) {
		Minecraft mc = Minecraft.getInstance();
		if (mc == null || mc.level == null) return;
		ShapedWater client = ShapedWater.of(mc.level);
		changes.forEach((pos, code) -> {
			if (code < 0) client.remove(pos);
			else client.set(pos, code);
		});
	}
}
