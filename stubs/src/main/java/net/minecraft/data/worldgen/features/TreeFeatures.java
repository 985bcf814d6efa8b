// Stand-in for Minecraft's TreeFeatures: the tree ids the stand-in saplings name, and the trees registered under them.
package net.minecraft.data.worldgen.features;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.TreeConfiguration;

public class TreeFeatures {
    public static final ResourceKey<ConfiguredFeature<?, ?>> OAK = key("oak");
    public static final ResourceKey<ConfiguredFeature<?, ?>> FANCY_OAK = key("fancy_oak");
    public static final ResourceKey<ConfiguredFeature<?, ?>> BIRCH = key("birch");
    public static final ResourceKey<ConfiguredFeature<?, ?>> SPRUCE = key("spruce");
    public static final ResourceKey<ConfiguredFeature<?, ?>> MEGA_SPRUCE = key("mega_spruce");
    public static final ResourceKey<ConfiguredFeature<?, ?>> DARK_OAK = key("dark_oak");

    /** Fills a world's configured-feature registry. */
    public static void bootstrap(Registry<ConfiguredFeature<?, ?>> r) {
        // The numbers go to TreeConfiguration unchanged after the trunk and leaves states, while
        // Minecraft builds each tree from trunk and foliage placers, so these shapes are the
        // stub's own.
        tree(r, OAK, Blocks.OAK_LOG.defaultBlockState(), Blocks.OAK_LEAVES.defaultBlockState(), 4, 2, 2, false);
        tree(r, FANCY_OAK, Blocks.OAK_LOG.defaultBlockState(), Blocks.OAK_LEAVES.defaultBlockState(), 7, 4, 3, false);
        tree(r, BIRCH, Blocks.BIRCH_LOG.defaultBlockState(), Blocks.BIRCH_LEAVES.defaultBlockState(), 5, 2, 2, false);
        tree(r, SPRUCE, Blocks.SPRUCE_LOG.defaultBlockState(), Blocks.SPRUCE_LEAVES.defaultBlockState(), 6, 3, 2, false);
        tree(r, MEGA_SPRUCE, Blocks.SPRUCE_LOG.defaultBlockState(), Blocks.SPRUCE_LEAVES.defaultBlockState(), 13, 10, 3, true);
        tree(r, DARK_OAK, Blocks.DARK_OAK_LOG.defaultBlockState(), Blocks.DARK_OAK_LEAVES.defaultBlockState(), 6, 2, 3, true);
    }

    private static void tree(Registry<ConfiguredFeature<?, ?>> r, ResourceKey<ConfiguredFeature<?, ?>> key,
                             BlockState trunk, BlockState leaves, int base, int extra, int radius, boolean wide) {
        // Registers straight into the given registry, while Minecraft's bootstrap registers
        // through a BootstrapContext.
        r.register(key.location(), new ConfiguredFeature<>(Feature.TREE, new TreeConfiguration(trunk, leaves, base, extra, radius, wide)));
    }

    private static ResourceKey<ConfiguredFeature<?, ?>> key(String name) {
        return ResourceKey.create(Registries.CONFIGURED_FEATURE, ResourceLocation.withDefaultNamespace(name));
    }
}
