// Stand-in for Minecraft's ItemParticleOption: an item-textured particle request.
package net.minecraft.core.particles;

import net.minecraft.world.item.ItemStack;

public class ItemParticleOption implements ParticleOptions {
    private final ItemStack item;

    public ItemParticleOption(ParticleType<ItemParticleOption> type, ItemStack item) {
        this.item = item;
    }

    public ItemStack getItem() {
        return item;
    }
}
