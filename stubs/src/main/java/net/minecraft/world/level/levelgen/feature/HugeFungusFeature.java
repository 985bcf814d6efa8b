// Stand-in for Minecraft's HugeFungusFeature: the kind only; the stand-in world configures no huge fungi.
package net.minecraft.world.level.levelgen.feature;

public abstract class HugeFungusFeature extends Feature<HugeFungusConfiguration> {
}
