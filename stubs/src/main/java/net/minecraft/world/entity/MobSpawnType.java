// Stand-in for Minecraft's MobSpawnType: why a mob came into the world.
package net.minecraft.world.entity;

public enum MobSpawnType {
    NATURAL, CHUNK_GENERATION, STRUCTURE, PATROL, SPAWN_EGG
}
