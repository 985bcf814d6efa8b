// Stand-in for Minecraft's InventoryMenu: only the player's 2x2 crafting grid and the block atlas id; no slots or screens.
package net.minecraft.world.inventory;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;

public class InventoryMenu {
    public static final ResourceLocation BLOCK_ATLAS = ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png");
    public final Player owner;
    private final Container craftSlots = new SimpleContainer(4);

    public InventoryMenu(Player owner) {
        this.owner = owner;
    }

    public Container getCraftSlots() { return craftSlots; }
}
