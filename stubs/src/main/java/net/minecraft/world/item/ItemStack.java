// Stand-in for Minecraft's ItemStack: an item, a count and a map of data components; use calls go to the item.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

/**
 * Components sit in a plain map holding only what was set, with no defaults from the item, and the
 * stack size limit is read from the item rather than from a component.
 */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((ItemLike) null, 0);

    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components = new HashMap<>();

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    public boolean isEmpty() {
        return this == EMPTY || item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() { return isEmpty() ? Items.AIR : item; }
    public int getCount() { return isEmpty() ? 0 : count; }
    public void setCount(int count) { this.count = count; }
    public void grow(int n) { count += n; }
    public void shrink(int n) { count -= n; }
    public int getMaxStackSize() { return getItem().getMaxStackSize(); }

    public boolean is(Item item) { return getItem() == item; }

    public boolean is(TagKey<Item> tag) {
        return BuiltInRegistries.ITEM.wrapAsHolder(getItem()).is(tag);
    }

    // -- data components --------------------------------------------------------------------

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) { return isEmpty() ? null : (T) components.get(type); }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value == null ? fallback : value;
    }


    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, T value) {
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<? extends T> type) { return (T) components.remove(type); }

    public ItemStack copy() {
        if (isEmpty()) return EMPTY;
        ItemStack copy = new ItemStack(item, count);
        copy.components.putAll(components);
        return copy;
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem() && (a.isEmpty() && b.isEmpty() || a.components.equals(b.components));
    }

    /** The stack as NBT: id, count and the components that are NBT themselves (custom data). */
    public Tag save(HolderLookup.Provider registries) {
        // An empty stack is written as air with count 0, whereas Minecraft's ItemStack refuses to
        // encode an empty stack; only custom data components are written.
        CompoundTag tag = new CompoundTag();
        tag.putString("id", String.valueOf(BuiltInRegistries.ITEM.getKey(getItem())));
        tag.putInt("count", getCount());
        CompoundTag parts = new CompoundTag();
        components.forEach((type, value) -> {
            if (value instanceof CustomData d) parts.put(String.valueOf(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type)), d.copyTag());
        });
        if (!parts.isEmpty()) tag.put("components", parts);
        return tag;
    }

    // -- what the game does with it ------------------------------------------------------------

    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return getItem().use(level, player, hand);
    }

    /**
     * Passes straight to the item; Minecraft's ItemStack first refuses block use in adventure mode
     * without a can-place-on rule and records a use statistic afterwards.
     */
    public InteractionResult useOn(UseOnContext context) {
        return getItem().useOn(context);
    }

    public InteractionResult interactLivingEntity(Player player, LivingEntity target, InteractionHand hand) {
        return getItem().interactLivingEntity(this, player, target, hand);
    }

    public void releaseUsing(Level level, LivingEntity entity, int timeLeft) {
        getItem().releaseUsing(this, level, entity, timeLeft);
    }

    public int getUseDuration(LivingEntity entity) { return getItem().getUseDuration(this, entity); }
    /**
     * Always the item's name; Minecraft's returns a custom name set on the stack first.
     */
    public Component getHoverName() { return getItem().getName(this); }

    @Override
    public String toString() {
        return getCount() + " " + BuiltInRegistries.ITEM.getKey(getItem()) + (components.isEmpty() ? "" : " " + components);
    }
}
