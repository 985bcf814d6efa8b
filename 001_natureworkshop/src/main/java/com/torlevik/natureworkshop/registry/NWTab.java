/*
 * Registers the mod's single creative tab in a deferred register. The tab shows the NWItems icon
 * and lists the items gathered from six item registers when its contents are built.
 */
package com.torlevik.natureworkshop.registry;

import com.torlevik.natureworkshop.NatureWorkshop;
import com.torlevik.natureworkshop.keeper.Keepers;
import com.torlevik.natureworkshop.perch.Perches;
import com.torlevik.natureworkshop.rock.Rocks;
import com.torlevik.natureworkshop.trowel.Trowel;
import com.torlevik.natureworkshop.zoo.Zoo;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class NWTab {
    private NWTab() {
    }

    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, NatureWorkshop.MODID);

    /**
     * Zoo Signs looks for this id to put its sign and camera here. Lists every item of the mod's
     * item registers, in register order.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> NATURE_WORKSHOP = TABS.register(
            "nature_workshop", () -> CreativeModeTab.builder()
                    .title(Component.translatable("creativetab.natureworkshop"))
                    .icon(() -> new ItemStack(NWItems.NATURE_WORKSHOP.get()))
                    .displayItems((params, output) -> {
                        // The outer list fixes which register's items come first, NWItems before
                        // Zoo and so on down to Trowel. Each holder is read with get() here, so
                        // its item must already be registered when the tab fills.
                        for (DeferredRegister<Item> items : List.of(NWItems.ITEMS, Zoo.ITEMS, Keepers.ITEMS,
                                Perches.ITEMS, Rocks.ITEMS, Trowel.ITEMS))
                            for (DeferredHolder<Item, ? extends Item> item : items.getEntries())
                                output.accept(item.get());
                    })
                    .build());
}
