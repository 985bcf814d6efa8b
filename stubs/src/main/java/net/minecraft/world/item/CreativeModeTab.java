// Stand-in for Minecraft's CreativeModeTab: title, icon and the generator of its items; the host builds the contents.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

public class CreativeModeTab {
    private final Component displayName;
    private final Supplier<ItemStack> iconGenerator;
    private final DisplayItemsGenerator displayItemsGenerator;
    private final List<ItemStack> displayItems = new ArrayList<>();

    private CreativeModeTab(Builder b) {
        displayName = b.title;
        iconGenerator = b.icon;
        displayItemsGenerator = b.items;
    }

    public static Builder builder() { return new Builder(); }

    public Component getDisplayName() { return displayName; }
    public ItemStack getIconItem() { return iconGenerator.get(); }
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

    public enum TabVisibility { PARENT_AND_SEARCH_TABS, PARENT_TAB_ONLY, SEARCH_TAB_ONLY }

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
        private Component title = Component.empty();
        private Supplier<ItemStack> icon = () -> ItemStack.EMPTY;
        private DisplayItemsGenerator items = (p, o) -> {};

        public Builder title(Component title) { this.title = title; return this; }
        public Builder icon(Supplier<ItemStack> icon) { this.icon = icon; return this; }
        public Builder displayItems(DisplayItemsGenerator items) { this.items = items; return this; }
        public CreativeModeTab build() { return new CreativeModeTab(this); }
    }
}
