// Stand-in for Minecraft's Lighting: the light setups do nothing; nothing is lit here.
package com.mojang.blaze3d.platform;

public class Lighting {
    public static void setupForEntityInInventory() {}

    public static void setupFor3DItems() {}

    public static void setupLevel() {}

    public static void setupForFlatItems() {}
}
