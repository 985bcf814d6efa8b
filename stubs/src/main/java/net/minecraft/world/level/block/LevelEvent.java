// Stand-in for Minecraft's LevelEvent: level event ids.
package net.minecraft.world.level.block;

public interface LevelEvent {
    int PARTICLES_DESTROY_BLOCK = 2001;
}
