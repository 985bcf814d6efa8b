// Stand-in for Minecraft's CreativeModeTab: the generator of its items (title and icon are not kept); the host builds the contents.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

/**
 * Keeps only the generator and a plain list: title and icon are ignored, generate always passes
 * parameters without permissions, and it takes every stack without Minecraft's checks for
 * duplicates or counts other than one.
 */
public class CreativeModeTab {
    private final DisplayItemsGenerator displayItemsGenerator;
    private final List<ItemStack> displayItems = new ArrayList<>();

    private CreativeModeTab(Builder b) {
        displayItemsGenerator = b.items;
    }

    public static Builder builder() { return new Builder(); }

    public List<ItemStack> getDisplayItems() { return displayItems; }

    /** The stacks the generator gives, in order; the host adds the mods' insertions and sets them. */
    public List<ItemStack> generate() {
        List<ItemStack> out = new ArrayList<>();
        displayItemsGenerator.accept(new ItemDisplayParameters(false), (stack, visibility) -> out.add(stack));
        return out;
    }

    public void setDisplayItems(List<ItemStack> items) {
        displayItems.clear();
        displayItems.addAll(items);
    }

    public enum TabVisibility { PARENT_AND_SEARCH_TABS }

    public record ItemDisplayParameters(boolean hasPermissions) {}

    public interface Output {
        void accept(ItemStack stack, TabVisibility visibility);

        default void accept(ItemStack stack) { accept(stack, TabVisibility.PARENT_AND_SEARCH_TABS); }
        default void accept(ItemLike item) { accept(new ItemStack(item)); }
    }

    public interface DisplayItemsGenerator {
        void accept(ItemDisplayParameters parameters, Output output);
    }

    public static class Builder {
        private DisplayItemsGenerator items = (p, o) -> {};

        public Builder title(Component title) { return this; }
        public Builder icon(Supplier<ItemStack> icon) { return this; }
        public Builder displayItems(DisplayItemsGenerator items) { this.items = items; return this; }
        public CreativeModeTab build() { return new CreativeModeTab(this); }
    }
}
