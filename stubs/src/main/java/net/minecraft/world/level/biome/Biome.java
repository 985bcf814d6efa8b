// Stand-in for Minecraft's Biome: only its identity (key and tags, on the world's biome registry) is used.
package net.minecraft.world.level.biome;

public class Biome {
    /** Plain water unless a biome is given its own. */
    public int waterColor = 0x3F76E4;

    public int getWaterColor() { return waterColor; }
}
