// Stand-in for Minecraft's Inventory: 36 slots (0-8 the hotbar) and the off hand as slot 36; no armour.
package net.minecraft.world.entity.player;

import java.util.function.Predicate;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class Inventory extends SimpleContainer {
    public static final int SLOTS = 36, OFFHAND = 36;
    public final Player player;
    public int selected;

    public Inventory(Player player) {
        super(SLOTS + 1);
        this.player = player;
    }

    /** Merges into matching stacks first, then the first empty slot; what does not fit stays in the stack. */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        for (int i = 0; i < SLOTS && !stack.isEmpty(); i++) {
            ItemStack here = getItem(i);
            if (!here.isEmpty() && ItemStack.isSameItemSameComponents(here, stack)) {
                int moved = Math.min(stack.getCount(), here.getMaxStackSize() - here.getCount());
                if (moved > 0) {
                    here.grow(moved);
                    stack.shrink(moved);
                }
            }
        }
        for (int i = 0; i < SLOTS && !stack.isEmpty(); i++) {
            if (getItem(i).isEmpty()) {
                setItem(i, stack.copy());
                stack.setCount(0);
            }
        }
        return stack.isEmpty();
    }

    public int countItem(Item item) {
        int n = 0;
        for (int i = 0; i < getContainerSize(); i++) if (getItem(i).is(item)) n += getItem(i).getCount();
        return n;
    }

    /** Takes up to max matching items (all when max is negative, none but counted when 0) from here, then from extra. */
    public int clearOrCountMatchingItems(Predicate<ItemStack> match, int max, Container extra) {
        int n = 0;
        for (Container c : new Container[]{this, extra})
            for (int i = 0; i < c.getContainerSize(); i++) {
                ItemStack s = c.getItem(i);
                if (s.isEmpty() || !match.test(s)) continue;
                int k = max <= 0 ? s.getCount() : Math.min(s.getCount(), max - n);
                if (max != 0) s.shrink(k);
                n += k;
            }
        return n;
    }
}
