// Stand-in for Minecraft's ChatFormatting: the text colours the code names.
package net.minecraft;

public enum ChatFormatting {
    DARK_GREEN, GOLD, GRAY, AQUA
}
