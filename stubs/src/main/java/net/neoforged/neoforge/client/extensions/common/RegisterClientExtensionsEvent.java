// Stand-in for NeoForge's RegisterClientExtensionsEvent: item extensions kept by item.
package net.neoforged.neoforge.client.extensions.common;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterClientExtensionsEvent extends Event implements IModBusEvent {
    static final Map<Item, IClientItemExtensions> ITEMS = new HashMap<>();

    public void registerItem(IClientItemExtensions extensions, ItemLike... items) {
        // A second registration for the same item silently replaces the first here, while NeoForge
        // throws on a duplicate.
        for (ItemLike i : items) ITEMS.put(i.asItem(), extensions);
    }
}
