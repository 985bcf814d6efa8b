// Stand-in for Minecraft's DifficultyInstance: the local difficulty a spawn is finalized with; no value is kept.
package net.minecraft.world;

public class DifficultyInstance {
    public DifficultyInstance(float effective) {
    }
}
