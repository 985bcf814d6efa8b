package com.torlevik.natureworkshop.registry;

import com.torlevik.natureworkshop.NatureWorkshop;
import com.torlevik.natureworkshop.clippers.PlantClippersItem;
import com.torlevik.natureworkshop.traiteditor.TraitEditorItem;
import com.torlevik.natureworkshop.tree.TreeBlueprintItem;
import com.torlevik.natureworkshop.wavecaster.WaterShaperItem;
import com.torlevik.natureworkshop.zoo.MobMuterItem;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class NWItems {
    private NWItems() {
    }

    /**
     * The ids below are saved in worlds. Renaming one orphans existing stacks unless an alias maps
     * the old id to the new.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("natureworkshop");

    /**
     * A stack size of 1 makes each tool a single non-stacking item.
     */
    public static final DeferredItem<Item> TRAIT_EDITOR = ITEMS.register("trait_editor",
            () -> new TraitEditorItem(new Item.Properties().stacksTo(1)));

    /** A plain item with no behaviour of its own. */
    public static final DeferredItem<Item> NATURE_WORKSHOP = ITEMS.register("nature_workshop",
            () -> new Item(new Item.Properties()));

    /**
     * Registered as {@code tree_blueprint}; the old {@code terrariums:tree_previewer} id is
     * aliased to it below.
     */
    public static final DeferredItem<Item> TREE_BLUEPRINT = ITEMS.register("tree_blueprint",
            () -> new TreeBlueprintItem(new Item.Properties().stacksTo(1)));

    static {
        // Alias the old id so worlds, recipes and loot tables referencing it keep resolving
        ITEMS.addAlias(ResourceLocation.fromNamespaceAndPath("terrariums", "tree_previewer"),
                NatureWorkshop.id("tree_blueprint"));
    }

    /**
     * Single-stack tool, like the others in this class.
     */
    public static final DeferredItem<Item> MOB_MUTER = ITEMS.register("mob_muter",
            () -> new MobMuterItem(new Item.Properties().stacksTo(1)));

    public static final DeferredItem<Item> PLANT_CLIPPERS = ITEMS.register("plant_clippers",
            () -> new PlantClippersItem(new Item.Properties().stacksTo(1)));

    /** Registered under the id {@code wavecaster}. */
    public static final DeferredItem<Item> WATER_SHAPER = ITEMS.register("wavecaster",
            () -> new WaterShaperItem(new Item.Properties().stacksTo(1)));
}
