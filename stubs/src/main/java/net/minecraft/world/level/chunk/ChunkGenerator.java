// Stand-in for Minecraft's ChunkGenerator: the stand-in world generates no terrain; features only receive it.
package net.minecraft.world.level.chunk;

public class ChunkGenerator {
}
