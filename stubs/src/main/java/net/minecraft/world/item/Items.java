// Stand-in for Minecraft's Items: the vanilla items the code names, plus a few the host's tests use (food, spawn eggs, block items).
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * Most entries are plain Items, so egg, bucket, water bucket, bone meal, seeds, carrot and string
 * do nothing when used and carry no food, unlike Minecraft's throwable, fluid, fertilizer,
 * planting and food items.
 */
public class Items {
    public static final Item AIR = register("air", new Item(new Item.Properties())); // a plain item, not a BlockItem
    public static final Item STONE = block(Blocks.STONE);
    public static final Item DIRT = block(Blocks.DIRT);
    public static final Item OAK_LOG = block(Blocks.OAK_LOG);
    public static final Item PAPER = register("paper", new Item(new Item.Properties()));
    public static final Item STRING = register("string", new Item(new Item.Properties()));
    public static final Item EGG = register("egg", new Item(new Item.Properties().stacksTo(16)));
    public static final Item BONE_MEAL = register("bone_meal", new Item(new Item.Properties()));
    public static final Item BUCKET = register("bucket", new Item(new Item.Properties().stacksTo(16)));
    public static final Item WATER_BUCKET = register("water_bucket", new Item(new Item.Properties().stacksTo(1)));
    public static final Item WHEAT = register("wheat", new Item(new Item.Properties()));
    public static final Item WHEAT_SEEDS = register("wheat_seeds", new Item(new Item.Properties()));
    public static final Item CARROT = register("carrot", new Item(new Item.Properties()));
    public static final Item PIG_SPAWN_EGG = register("pig_spawn_egg", new SpawnEggItem(EntityType.PIG, 0xF0A5A2, 0xDB635F, new Item.Properties()));
    public static final Item CHICKEN_SPAWN_EGG = register("chicken_spawn_egg", new SpawnEggItem(EntityType.CHICKEN, 0xA1A1A1, 0xFF0000, new Item.Properties()));

    private static Item block(Block block) {
        return register(BuiltInRegistries.BLOCK.getKey(block).getPath(), new BlockItem(block, new Item.Properties()));
    }

    private static Item register(String name, Item item) {
        return BuiltInRegistries.ITEM.register(ResourceLocation.withDefaultNamespace(name), item);
    }
}
