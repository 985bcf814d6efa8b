// Stand-in for Minecraft's AbstractHugeMushroomFeature: the kind only; the stand-in world configures no huge mushrooms.
package net.minecraft.world.level.levelgen.feature;

public abstract class AbstractHugeMushroomFeature<FC> extends Feature<FC> {
}
