// Stand-in for Minecraft's TooltipFlag: the normal flag only; nothing asks it.
package net.minecraft.world.item;

public interface TooltipFlag {
    TooltipFlag NORMAL = new TooltipFlag() {};
}
