package com.torlevik.natureworkshop.tree;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;

import org.jetbrains.annotations.Nullable;

/**
 * Finds which trees a sapling block carries.
 *
 * <p>Rather than hardcode feature ids, this reads the block's fields and its
 * growers, and calls the growers' feature methods under many seeds to see which
 * trees come out. If nothing is found that way, trees are looked up by the
 * block's name.
 */
public final class SaplingTrees {

    private SaplingTrees() {}

    /**
     * The trees a sapling can grow, most likely first.
     *
     * @param mega whether these are big trees grown from a 2x2 planting
     * @param needsSquare whether they only grow from a 2x2 planting
     */
    public record Styles(Block sapling, BlockPos base, List<BlockPos> saplings,
                         boolean mega, List<ResourceLocation> trees, boolean needsSquare) {}

    /** Which trees {@code pos}'s sapling carries, or null if it is not a sapling. */
    @Nullable
    public static Styles of(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // Air is never a sapling, so the registry scan is skipped.
        if (state.isAir()) return null;
        Block block = state.getBlock();
        Registry<ConfiguredFeature<?, ?>> features =
                level.registryAccess().registryOrThrow(Registries.CONFIGURED_FEATURE);
        // Insertion order records discovery order. The stable sort in ranked keeps that order
        // among ties.
        Set<ResourceLocation> normal = new LinkedHashSet<>();
        Set<ResourceLocation> mega = new LinkedHashSet<>();
        Map<ResourceLocation, Integer> often = new HashMap<>();
        // Collect features from the block's fields and growers, then rank them by
        // how often the growers returned them.
        scan(block, Block.class, normal, mega, often, true);
        // Ids found only in fields were never returned by a grower. They count as 0 and sink to
        // the end.
        normal = ranked(normal, often);
        mega = ranked(mega, often);
        // Nothing was found at all: look for trees by the namespace and name of
        // the block itself.
        if (normal.isEmpty() && mega.isEmpty()) {
            // Name lookup only ever fills the normal set.
            byName(features, BuiltInRegistries.BLOCK.getKey(block), normal);
        }
        // Keep only what actually grows as a tree.
        normal.removeIf(id -> !tree(features, id));
        mega.removeIf(id -> !tree(features, id));
        if (normal.isEmpty() && mega.isEmpty()) return null;

        // The base of a 2x2 planting is the square's first cell, its north-west corner.
        List<BlockPos> square = square(level, pos, block);
        if (square != null && !mega.isEmpty()) {
            return new Styles(block, square.get(0), square, true, tidy(mega), false);
        }
        // Only 2x2 trees were found and no full square is planted. The caller gets an empty list
        // flagged as needing a square.
        if (normal.isEmpty()) {
            return new Styles(block, pos, List.of(pos), false, List.of(), true);
        }
        return new Styles(block, pos, List.of(pos), false, tidy(normal), false);
    }

    /** The ids in order of how often a grower made them, most common first. */
    private static Set<ResourceLocation> ranked(Set<ResourceLocation> ids,
                                                Map<ResourceLocation, Integer> often) {
        List<ResourceLocation> list = new ArrayList<>(ids);
        list.sort((a, b) -> Integer.compare(often.getOrDefault(b, 0), often.getOrDefault(a, 0)));
        return new LinkedHashSet<>(list);
    }

    /** Whether an id names a configured feature that grows a tree. */
    private static boolean tree(Registry<ConfiguredFeature<?, ?>> features, ResourceLocation id) {
        ConfiguredFeature<?, ?> f = features.get(id);
        return f != null && TreeShapes.isTree(f.feature());
    }

    /** How many seeds each grower method is called with. */
    private static final int SEEDS = 64;

    /**
     * Best-effort: collects configured features named in an object's fields, and
     * when scanning the block itself, also scans and calls fields that look like
     * growers. Every id found is checked against the registry before it is used,
     * so at worst a tree is missed.
     */
    private static void scan(Object o, Class<?> stop, Set<ResourceLocation> normal,
                             Set<ResourceLocation> mega, Map<ResourceLocation, Integer> often,
                             boolean block) {
        for (Class<?> c = o.getClass(); c != null && c != stop && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                // Static fields belong to the class, and primitives cannot hold a feature key or
                // holder.
                if (Modifier.isStatic(f.getModifiers()) || f.getType().isPrimitive()) continue;
                Object v;
                try {
                    f.setAccessible(true);
                    v = f.get(o);
                } catch (Exception closed) {
                    continue;
                }
                // A direct feature goes to the mega set only when its field name contains "mega".
                boolean isMega = f.getName().toLowerCase(Locale.ROOT).contains("mega");
                ResourceLocation direct = featureOf(v);
                if (direct != null) {
                    (isMega ? mega : normal).add(direct);
                } else if (block && v != null && looksLikeGrower(v)) {
                    scan(v, Object.class, normal, mega, often, false);
                    ask(v, normal, mega, often);
                }
            }
        }
    }

    /** Whether the object's class, or one of its superclasses, is named as a grower. */
    private static boolean looksLikeGrower(Object v) {
        String name = v.getClass().getName().toLowerCase(Locale.ROOT);
        if (name.contains("grower")) return true;
        for (Class<?> c = v.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            if (c.getName().toLowerCase(Locale.ROOT).contains("grower")) return true;
        }
        return false;
    }

    /** A configured feature named directly, by key or by holder, or null. */
    @Nullable
    private static ResourceLocation featureOf(Object v) {
        if (v instanceof Optional<?> opt) v = opt.orElse(null);
        if (v instanceof ResourceKey<?> key) {
            return key.isFor(Registries.CONFIGURED_FEATURE) ? key.location() : null;
        }
        if (v instanceof Holder<?> holder
                && holder.isBound() && holder.value() instanceof ConfiguredFeature) {
            return holder.unwrapKey().map(ResourceKey::location).orElse(null);
        }
        return null;
    }

    /** Calls a grower's feature methods under SEEDS seeds and records every tree they name. */
    private static void ask(Object grower, Set<ResourceLocation> normal,
                            Set<ResourceLocation> mega, Map<ResourceLocation, Integer> often) {
        for (Class<?> c = grower.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                // Only instance methods returning a ResourceKey are candidates. A (RandomSource,
                // boolean) signature is read as a normal tree with a flowers flag. A
                // (RandomSource) signature is read as a 2x2 tree.
                if (Modifier.isStatic(m.getModifiers())
                        || !ResourceKey.class.isAssignableFrom(m.getReturnType())) continue;
                Class<?>[] p = m.getParameterTypes();
                boolean withFlowers = p.length == 2 && RandomSource.class.isAssignableFrom(p[0])
                        && p[1] == boolean.class;
                boolean big = p.length == 1 && RandomSource.class.isAssignableFrom(p[0]);
                if (!withFlowers && !big) continue;
                try {
                    m.setAccessible(true);
                } catch (RuntimeException closed) {
                    continue;
                }
                // The flowers method runs 64 × 2 = 128 times, the single-argument method 64 times.
                // Fixed seeds keep the results the same on every run.
                for (int seed = 0; seed < SEEDS; seed++) {
                    for (int flowers = 0; flowers < (withFlowers ? 2 : 1); flowers++) {
                        try {
                            Object r = withFlowers
                                    ? m.invoke(grower, RandomSource.create(seed), flowers == 1)
                                    : m.invoke(grower, RandomSource.create(seed));
                            ResourceLocation id = featureOf(r);
                            if (id != null) {
                                (big ? mega : normal).add(id);
                                // The counts feed ranked, so the trees returned most often come
                                // first.
                                often.merge(id, 1, Integer::sum);
                            }
                        } catch (Exception odd) {
                            // This leaves only the flowers loop. The next seed still calls the
                            // method again.
                            break; // a grower that cannot be called like this
                        }
                    }
                }
            }
        }
    }

    /** A tree id with a bee-hive suffix; group 1 is the plain tree's path. */
    private static final Pattern BEES = Pattern.compile("(.*)_bees(?:_\\d+)?");

    /**
     * The trees a block's own namespace and name suggest: the block's path with
     * its sapling-like suffix removed is looked for in the paths of tree features
     * of the same namespace.
     */
    private static void byName(Registry<ConfiguredFeature<?, ?>> features,
                               ResourceLocation block, Set<ResourceLocation> out) {
        // "potted_oak_sapling" gives stem "oak", and "crimson_fungus" gives "crimson".
        String stem = block.getPath()
                .replaceFirst("^potted_", "")
                .replaceFirst("_(sapling|propagule|seedling|sprout|fungus|mushroom|seed|seeds)$", "");
        // If no suffix was removed, the block is not named like a sapling and nothing is added.
        if (stem.isEmpty() || stem.equals(block.getPath())) return;
        for (var e : features.entrySet()) {
            ResourceLocation id = e.getKey().location();
            if (id.getNamespace().equals(block.getNamespace())
                    && TreeShapes.isTree(e.getValue().feature())
                    && id.getPath().contains(stem)) {
                out.add(id);
            }
        }
    }

    /**
     * Drops bee-hive variants of trees that are listed plain, and keeps only one
     * hive variant of the same tree.
     */
    private static List<ResourceLocation> tidy(Set<ResourceLocation> ids) {
        List<ResourceLocation> out = new ArrayList<>();
        for (ResourceLocation id : ids) {
            Matcher m = BEES.matcher(id.getPath());
            // A hive variant is dropped whenever its plain tree appears anywhere in the set, even
            // later in rank order.
            if (m.matches() && ids.contains(ResourceLocation.fromNamespaceAndPath(id.getNamespace(), m.group(1)))) {
                continue; // a hive wrapper whose plain tree is here too
            }
            if (m.matches()) {
                // Its plain tree was already kept.
                ResourceLocation plain = ResourceLocation.fromNamespaceAndPath(id.getNamespace(), m.group(1));
                if (out.contains(plain)) continue;
            }
            // Of several hive variants of one tree with no plain tree, only the first in rank
            // order is kept.
            boolean dup = false;
            for (ResourceLocation kept : out) {
                Matcher k = BEES.matcher(kept.getPath());
                if (m.matches() && k.matches() && k.group(1).equals(m.group(1))
                        && kept.getNamespace().equals(id.getNamespace())) {
                    dup = true; // another hive wrapper of the same tree
                }
            }
            if (!dup) out.add(id);
        }
        return out;
    }

    /**
     * A 2x2 square containing {@code pos} whose four cells are all this sapling,
     * or null if there is none.
     */
    @Nullable
    private static List<BlockPos> square(ServerLevel level, BlockPos pos, Block block) {
        // The four tries put pos at each cell of a square in turn: corner offsets (0,0), (0,-1),
        // (-1,0) and (-1,-1). The first full square wins.
        for (int i = 0; i >= -1; i--) {
            for (int j = 0; j >= -1; j--) {
                BlockPos corner = pos.offset(i, 0, j);
                List<BlockPos> four = List.of(corner, corner.east(), corner.south(), corner.south().east());
                // Only the block is compared, so differing sapling states still form a square.
                if (four.stream().allMatch(p -> level.getBlockState(p).is(block))) return four;
            }
        }
        return null;
    }
}
