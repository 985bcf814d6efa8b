// Stand-in for Minecraft's UseAnim: how a held use is shown.
package net.minecraft.world.item;

public enum UseAnim {
    NONE, BOW, SPYGLASS
}
