package com.torlevik.natureworkshop.tree;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.AbstractHugeMushroomFeature;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.HugeFungusConfiguration;
import net.minecraft.world.level.levelgen.feature.HugeFungusFeature;
import net.minecraft.world.level.levelgen.feature.TreeFeature;

import org.jetbrains.annotations.Nullable;

/**
 * Turns a tree {@link ConfiguredFeature} id into the shape it would grow, by running the feature
 * against a {@link CaptureWorld} instead of the real level.
 */
public final class TreeShapes {

    /** Most blocks a grown shape keeps. */
    static final int MAX_BLOCKS = 32768;

    private TreeShapes() {}

    /** A grown tree: block states at offsets above the sapling. */
    public record Shape(List<BlockPos> offsets, List<BlockState> states) {
        boolean isEmpty() {
            return offsets.isEmpty();
        }
    }

    /** True when {@code feature} grows a tree/fungus, by type or (datapack trees) by class name. */
    static boolean isTree(Feature<?> feature) {
        if (feature instanceof TreeFeature || feature instanceof AbstractHugeMushroomFeature || feature instanceof HugeFungusFeature) {
            return true;
        }
        // Matching is on the simple class name: "tree" also occurs inside "street", and a name
        // such as FallenTreeFeature contains it too, so both are excluded.
        String name = feature.getClass().getSimpleName().toLowerCase(Locale.ROOT);
        return name.contains("tree") && !name.contains("fallen") && !name.contains("street");
    }

    /** Grows {@code id} once into a {@link Shape}, or null if it isn't a tree. */
    @Nullable
    public static Shape grow(ServerLevel level, ResourceLocation id, long seed) {
        Registry<ConfiguredFeature<?, ?>> features = level.registryAccess()
                .registryOrThrow(Registries.CONFIGURED_FEATURE);
        ConfiguredFeature<?, ?> feature = features.get(id);
        if (feature == null || !isTree(feature.feature())) return null;

        // The sapling spot is never below Y 70 and at least 8 above the floor. With a floor of -64
        // the base is 70; with a floor of 100 it is 108.
        BlockPos base = new BlockPos(0, Math.max(level.getMinBuildHeight() + 8, 70), 0);
        CaptureWorld world = CaptureWorld.at(level, base.getY(), groundFor(feature));
        try {
            feature.place(world.level(), level.getChunkSource().getGenerator(), RandomSource.create(seed), base);
        } catch (Throwable ignored) {
            // Whatever was placed before the failure still counts.
        }

        List<BlockPos> offsets = new ArrayList<>();
        List<BlockState> states = new ArrayList<>();
        for (Map.Entry<BlockPos, BlockState> e : world.placed.entrySet()) {
            // Air and anything below the sapling's Y are dropped, so every kept offset has y >= 0.
            if (e.getValue().isAir() || e.getKey().getY() < base.getY()) continue;
            // Blocks past MAX_BLOCKS are silently left out, not counted as a failure.
            if (offsets.size() >= MAX_BLOCKS) break;
            offsets.add(e.getKey().subtract(base));
            states.add(e.getValue());
        }
        return new Shape(offsets, states);
    }

    /** A shape turned {@code turn} quarter-circles about the sapling's Y axis. */
    public static Shape turned(Shape shape, int turn, boolean mega) {
        // floorMod keeps negative turns in 0..3: -1 becomes 3, and 5 becomes 1.
        turn = Math.floorMod(turn, 4);
        if (turn == 0) return shape;
        Rotation turnRotation = switch (turn) {
            case 1 -> Rotation.CLOCKWISE_90;
            case 2 -> Rotation.CLOCKWISE_180;
            // Three clockwise quarter turns equal one counterclockwise turn.
            default -> Rotation.COUNTERCLOCKWISE_90;
        };
        List<BlockPos> offsets = new ArrayList<>(shape.offsets.size());
        List<BlockState> states = new ArrayList<>(shape.states.size());
        for (int i = 0; i < shape.offsets.size(); i++) {
            BlockPos p = shape.offsets.get(i);
            int x = p.getX();
            int z = p.getZ();
            // Megas root in a 2x2 block, so they turn about the center of their footprint.
            for (int k = 0; k < turn; k++) {
                // (x, z) becomes (c - z, x), with c = 1 for megas. The 2x2 footprint (0,0), (1,0),
                // (1,1), (0,1) maps onto itself: (0,0) -> (1,0) and (1,0) -> (1,1).
                int nx = (mega ? 1 : 0) - z;
                z = x;
                x = nx;
            }
            offsets.add(new BlockPos(x, p.getY(), z));
            // States turn with their positions, so logs and other facing blocks still line up
            // after the turn.
            states.add(shape.states.get(i).rotate(turnRotation));
        }
        return new Shape(offsets, states);
    }

    /**
     * A huge fungus only places on its configured base block, so the capture world is floored with
     * that block. Every other tree gets grass.
     */
    private static BlockState groundFor(ConfiguredFeature<?, ?> feature) {
        return feature.config() instanceof HugeFungusConfiguration fungus
                ? fungus.validBaseState
                : Blocks.GRASS_BLOCK.defaultBlockState();
    }

    /**
     * Per offset: would planting this block overwrite something that's there? Air, replaceable
     * blocks, leaves, saplings and the planted saplings' own spots never collide.
     */
    public static boolean[] collisions(ServerLevel level, Shape shape, BlockPos base, List<BlockPos> saplings) {
        // Entries default to false. Sapling spots are never set, so they never count as
        // collisions.
        boolean[] out = new boolean[shape.offsets.size()];
        for (int i = 0; i < out.length; i++) {
            BlockPos at = base.offset(shape.offsets.get(i));
            BlockState there = level.getBlockState(at);
            if (!saplings.contains(at)) {
                out[i] = !there.isAir() && !there.canBeReplaced()
                        && !there.is(BlockTags.LEAVES) && !there.is(BlockTags.SAPLINGS);
            }
        }
        return out;
    }

    /** Grows {@code id} around {@code sapling}, clearing its saplings. @return blocks placed. */
    public static int plant(
            ServerLevel level, ResourceLocation id, long seed, int turn, SaplingTrees.Styles sapling) {
        Shape shape = grow(level, id, seed);
        // When nothing would grow, the saplings are left standing.
        if (shape == null || shape.isEmpty()) return 0;
        shape = turned(shape, turn, sapling.mega());

        BlockPos base = sapling.base();
        // Collisions are taken before the saplings are cleared.
        boolean[] blocked = collisions(level, shape, base, sapling.saplings());
        // Every sapling is cleared, including spots the shape doesn't fill, which are left as air.
        for (BlockPos p : sapling.saplings()) {
            // Without UPDATE_NEIGHBORS, neighbours aren't notified. UPDATE_KNOWN_SHAPE skips shape
            // updates, so states stay as grown.
            level.setBlock(p, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
        }
        int set = 0;
        for (int i = 0; i < shape.offsets.size(); i++) {
            // A blocked offset keeps the existing block. The tree is planted with a gap there.
            if (blocked[i]) continue;
            BlockPos at = base.offset(shape.offsets.get(i));
            // Out-of-bounds offsets are skipped. setBlock returns false when nothing changed, so
            // only real changes count.
            if (level.isInWorldBounds(at) && level.setBlock(at, shape.states.get(i), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE)) {
                set++;
            }
        }
        return set;
    }

    /** A species' display name, from its registry path: {@code birch_bees_35} -> "Birch, bee nest 35%". */
    public static String name(ResourceLocation id) {
        // Only the last path segment counts: "trees/oak" gives "oak".
        String path = id.getPath().substring(id.getPath().lastIndexOf('/') + 1);
        // "birch_bees_35" gives prefix "birch" and digits "35". Without digits no percentage is
        // shown.
        Matcher bees = Pattern.compile("(.*)_bees(?:_(\\d+))?").matcher(path);
        if (bees.matches()) {
            String chance = bees.group(2);
            String pct = chance == null
                    ? ""
                    : " " + new BigDecimal("0." + chance)
                            .movePointRight(2).stripTrailingZeros().toPlainString() + "%";
            // The prefix is named by the same rules, so "fancy_oak_bees_005" gives "Fancy Oak, bee
            // nest 0.5%".
            return name(ResourceLocation.fromNamespaceAndPath(id.getNamespace(), bees.group(1)))
                    + ", bee nest" + pct;
        }

        String[] words = Arrays.stream(path.split("_"))
                .filter(w -> !w.equals("tree") && !w.equals("trees"))
                .toArray(String[]::new);
        // A path made only of "tree" words still yields a name.
        if (words.length == 0) words = new String[] {"tree"};
        int end = words.length;
        // Trailing filler words are dropped while more than one word remains: "oak_planted" gives
        // "Oak", but "planted" alone stays "Planted".
        while (end > 1
                && Set.of("tree", "planted", "feature", "configured", "grown")
                        .contains(words[end - 1])) {
            end--;
        }
        StringBuilder out = new StringBuilder();
        for (String w : Arrays.copyOf(words, end)) {
            // Double underscores leave empty words, which are skipped.
            if (w.isEmpty()) continue;
            if (out.length() > 0) out.append(' ');
            // Only the first letter is upper-cased. The rest keeps its case.
            out.append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
        }
        return out.toString();
    }
}
