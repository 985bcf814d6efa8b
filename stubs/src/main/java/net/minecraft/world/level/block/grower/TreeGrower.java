// Stand-in for Minecraft's TreeGrower: which configured tree features a sapling kind grows.
package net.minecraft.world.level.block.grower;

import java.util.Optional;

import net.minecraft.data.worldgen.features.TreeFeatures;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;

import org.jetbrains.annotations.Nullable;

public final class TreeGrower {
    public static final TreeGrower OAK = new TreeGrower("oak", 0.1F, Optional.empty(), Optional.of(TreeFeatures.OAK), Optional.of(TreeFeatures.FANCY_OAK));
    public static final TreeGrower BIRCH = new TreeGrower("birch", 0.0F, Optional.empty(), Optional.of(TreeFeatures.BIRCH), Optional.empty());
    public static final TreeGrower SPRUCE = new TreeGrower("spruce", 0.0F, Optional.of(TreeFeatures.MEGA_SPRUCE), Optional.of(TreeFeatures.SPRUCE), Optional.empty());
    public static final TreeGrower DARK_OAK = new TreeGrower("dark_oak", 0.0F, Optional.of(TreeFeatures.DARK_OAK), Optional.empty(), Optional.empty());

    private final String name;
    private final float secondaryChance;
    private final Optional<ResourceKey<ConfiguredFeature<?, ?>>> megaTree;
    private final Optional<ResourceKey<ConfiguredFeature<?, ?>>> tree;
    private final Optional<ResourceKey<ConfiguredFeature<?, ?>>> secondaryTree;

    public TreeGrower(String name, float secondaryChance, Optional<ResourceKey<ConfiguredFeature<?, ?>>> megaTree,
                      Optional<ResourceKey<ConfiguredFeature<?, ?>>> tree, Optional<ResourceKey<ConfiguredFeature<?, ?>>> secondaryTree) {
        this.name = name;
        this.secondaryChance = secondaryChance;
        this.megaTree = megaTree;
        this.tree = tree;
        this.secondaryTree = secondaryTree;
    }

    /** The single-sapling tree: now and then the secondary one (flowers nearby change nothing here). */
    @Nullable
    public ResourceKey<ConfiguredFeature<?, ?>> getConfiguredFeature(RandomSource random, boolean flowers) {
        // The random float is drawn only when a secondary tree exists, whereas the game draws one
        // on every call, so later random values differ.
        if (secondaryTree.isPresent() && random.nextFloat() < secondaryChance) return secondaryTree.get();
        return tree.orElse(null);
    }

    /** The 2x2 tree, if this kind has one. */
    @Nullable
    public ResourceKey<ConfiguredFeature<?, ?>> getConfiguredMegaFeature(RandomSource random) {
        // The random source is never used, so no second 2x2 tree can be picked the way the game
        // can.
        return megaTree.orElse(null);
    }

    @Override
    public String toString() { return name; }
}
