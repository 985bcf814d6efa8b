// Stand-in for Minecraft's Sheets: the block-atlas render types the code asks for.
package net.minecraft.client.renderer;

import net.minecraft.world.inventory.InventoryMenu;

public class Sheets {
    public static RenderType cutoutBlockSheet() { return RenderType.of("entity_cutout", InventoryMenu.BLOCK_ATLAS); }

    public static RenderType translucentCullBlockSheet() { return RenderType.of("entity_translucent_cull", InventoryMenu.BLOCK_ATLAS); }
}
