// Stand-in for Minecraft's BlockAndTintGetter: a block getter renderers read (no light or tint data here).
package net.minecraft.world.level;

public interface BlockAndTintGetter extends BlockGetter {
}
