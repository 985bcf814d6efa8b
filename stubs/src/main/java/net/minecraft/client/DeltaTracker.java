// Stand-in for Minecraft's DeltaTracker: how far into the next tick a frame is.
package net.minecraft.client;

@FunctionalInterface
public interface DeltaTracker {
    float getGameTimeDeltaPartialTick(boolean ignoreFrozen);
}
