// Stand-in for NeoForge's BuildCreativeModeTabContentsEvent: posted on each mod bus per tab; listeners add or insert stacks.
package net.neoforged.neoforge.event;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class BuildCreativeModeTabContentsEvent extends Event implements IModBusEvent {
	private final ResourceKey<CreativeModeTab> key;
	private final List<ItemStack> entries;

	public BuildCreativeModeTabContentsEvent(ResourceKey<CreativeModeTab> key, List<ItemStack> entries) {
		this.key = key;
		this.entries = entries;
	}

	public ResourceKey<CreativeModeTab> getTabKey() {
		return key;
	}

	/** The tab's stacks so far; contains() matches item and components. */
	public Set<ItemStack> getParentEntries() {
		return new AbstractSet<>() {
			@Override
			public Iterator<ItemStack> iterator() {
				return entries.iterator();
			}

			@Override
			public int size() {
				return entries.size();
			}

			@Override
			public boolean contains(Object o) {
				return o instanceof ItemStack s && indexOf(s) >= 0;
			}
		};
	}

	public void accept(ItemStack stack) {
		entries.add(stack);
	}

	/**
	 * The visibility argument is ignored, so the stack goes only into this list, while NeoForge
	 * uses it to choose between the tab itself and its search contents.
	 */
	public void insertAfter(ItemStack existing, ItemStack stack, CreativeModeTab.TabVisibility visibility) {
		int at = indexOf(existing);
		if (at < 0) throw new IllegalArgumentException("Not in the tab: " + existing);
		entries.add(at + 1, stack);
	}

	private int indexOf(ItemStack stack) {
		for (int i = 0; i < entries.size(); i++)
			if (ItemStack.isSameItemSameComponents(entries.get(i), stack)) return i;
		return -1;
	}
}
