// Stand-in for the terrariums library's ShapedWater: per-level look codes of shaped water, keyed by position.
package com.torlevik.terrariums.world;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public final class ShapedWater {
	/** Flow speeds a code can name, by index; index 0 is the water's normal speed. */
	public static final float[] SPEEDS = {1f, 0f, 0.5f, 2f, 4f};
	private static final Map<Level, ShapedWater> LEVELS = new WeakHashMap<>();
	private final Map<Long, Integer> looks = new HashMap<>();

	public static ShapedWater of(Level level) {
		return LEVELS.computeIfAbsent(level, l -> new ShapedWater());
	}

	/** Packs a look (0..15), a surface height in pixels (0..31) and a speed index into one code. */
	public static int code(int look, int pixels, int speed) {
		return look & 15 | (pixels & 31) << 4 | (speed & 15) << 9;
	}

	public static int lookOf(int code) {
		return code & 15;
	}

	public static int pixelsOf(int code) {
		return code >> 4 & 31;
	}

	public static int speedOf(int code) {
		return code >> 9 & 15;
	}

	public boolean has(BlockPos pos) {
		return looks.containsKey(pos.asLong());
	}

	public int look(BlockPos pos) {
		return looks.getOrDefault(pos.asLong(), 0);
	}

	public void set(BlockPos pos, int code) {
		looks.put(pos.asLong(), code);
	}

	public void remove(BlockPos pos) {
		looks.remove(pos.asLong());
	}
}
