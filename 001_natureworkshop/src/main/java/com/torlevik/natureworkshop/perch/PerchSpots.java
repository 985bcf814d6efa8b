package com.torlevik.natureworkshop.perch;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/** The server's index of loaded perches, per level, that creatures look through for a place to sit. */
public final class PerchSpots {
    private PerchSpots() {}

    private static final Map<Level, Map<BlockPos, PerchBlockEntity>> SPOTS = new WeakHashMap<>();

    /** Adds or refreshes a perch; called again on each change of its settings. */
    public static void add(Level level, BlockPos pos, PerchBlockEntity perch) {
        SPOTS.computeIfAbsent(level, l -> new HashMap<>()).put(pos.immutable(), perch);
    }

    public static void remove(Level level, BlockPos pos) {
        Map<BlockPos, PerchBlockEntity> in = SPOTS.get(level);
        if (in != null) in.remove(pos);
    }

    /** The loaded perches of one level. */
    static Map<BlockPos, PerchBlockEntity> in(Level level) {
        return SPOTS.getOrDefault(level, Map.of());
    }
}
