// Stand-in for Minecraft's Blocks: the vanilla blocks the code and the stand-in world use, registered (and tagged) on class load.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.grower.TreeGrower;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;

public class Blocks {
    public static final Block AIR = register("air", new Block(Properties.of().air().replaceable().noCollission()));
    public static final Block STONE = register("stone", new Block(stone()));
    public static final Block GRANITE = register("granite", new Block(stone()));
    /**
     * Passes no randomTicks, while Minecraft random-ticks grass blocks.
     */
    public static final Block GRASS_BLOCK = register("grass_block", new Block(Properties.of().mapColor(MapColor.GRASS).strength(0.6F).sound(SoundType.GRASS)));
    public static final Block DIRT = register("dirt", new Block(Properties.of().strength(0.5F)));
    public static final Block OAK_LOG = register("oak_log", new Block(wood()));
    public static final Block BIRCH_LOG = register("birch_log", new Block(wood()));
    public static final Block SPRUCE_LOG = register("spruce_log", new Block(wood()));
    public static final Block DARK_OAK_LOG = register("dark_oak_log", new Block(wood()));
    public static final Block OAK_LEAVES = leaves("oak_leaves");
    public static final Block BIRCH_LEAVES = leaves("birch_leaves");
    public static final Block SPRUCE_LEAVES = leaves("spruce_leaves");
    public static final Block DARK_OAK_LEAVES = leaves("dark_oak_leaves");
    public static final Block OAK_SAPLING = sapling("oak_sapling", TreeGrower.OAK);
    public static final Block BIRCH_SAPLING = sapling("birch_sapling", TreeGrower.BIRCH);
    public static final Block SPRUCE_SAPLING = sapling("spruce_sapling", TreeGrower.SPRUCE);
    public static final Block DARK_OAK_SAPLING = sapling("dark_oak_sapling", TreeGrower.DARK_OAK);
    public static final Block WATER = register("water", new LiquidBlock(Fluids.WATER,
            Properties.of().mapColor(MapColor.WATER).replaceable().noCollission().strength(100.0F)));
    public static final Block SUGAR_CANE = register("sugar_cane", new SugarCaneBlock(plant().randomTicks()));
    public static final Block REDSTONE_BLOCK = register("redstone_block", new PoweredBlock(stone()));

    static {
        // The other stones the rockwork tray offers by id.
        for (String name : new String[] {"andesite", "cobblestone", "mossy_cobblestone", "diorite", "deepslate", "cobbled_deepslate", "tuff", "calcite",
                "sandstone", "red_sandstone", "blackstone", "basalt", "dripstone_block", "end_stone"})
            register(name, new Block(stone()));
    }

    /**
     * Every stone here, the extra ones registered by id included, gets this one property set,
     * while Minecraft gives several of them other hardness and sounds; deepslate, for one, is
     * harder.
     */
    private static Properties stone() { return Properties.of().mapColor(MapColor.STONE).strength(1.5F).sound(SoundType.STONE); }

    private static Properties wood() { return Properties.of().mapColor(MapColor.WOOD).strength(2.0F).sound(SoundType.WOOD); }

    private static Properties plant() { return Properties.of().mapColor(MapColor.PLANT).noCollission().sound(SoundType.GRASS); }

    private static Block leaves(String name) {
        Block b = register(name, new LeavesBlock(Properties.of().mapColor(MapColor.PLANT).strength(0.2F).sound(SoundType.GRASS).noOcclusion()));
        BuiltInRegistries.BLOCK.tag(BlockTags.LEAVES, b);
        return b;
    }

    /**
     * plant() carries no randomTicks or instabreak, both of which Minecraft's saplings have.
     */
    private static Block sapling(String name, TreeGrower grower) {
        Block b = register(name, new SaplingBlock(grower, plant()));
        BuiltInRegistries.BLOCK.tag(BlockTags.SAPLINGS, b);
        return b;
    }

    private static Block register(String name, Block block) {
        return BuiltInRegistries.BLOCK.register(ResourceLocation.withDefaultNamespace(name), block);
    }
}
