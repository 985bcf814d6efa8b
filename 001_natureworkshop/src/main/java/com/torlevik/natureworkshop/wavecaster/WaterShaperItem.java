package com.torlevik.natureworkshop.wavecaster;

import com.torlevik.natureworkshop.trowel.LoweredBlock;
import com.torlevik.zoosigns.Notices;
import com.torlevik.terrariums.block.GlassPanelBlock;
import com.torlevik.terrariums.world.ShapedWater;
import com.torlevik.terrariums.world.ShapedWaterNews;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * Shapes water: aim at it, right-click, and the water under the brush takes the
 * depth, look and speed from the settings. Shift-right-click opens the shaper's settings.
 *
 * <p>The settings are kept in the stack's custom data; the shaping state of the water
 * is kept in {@link ShapedWater}.</p>
 */
public class WaterShaperItem extends Item {

    /** A cap on the flood-fill brush, so a lake cannot be shaped by accident. */
    public static final int POOL = 256;

    /**
     * What the tool is asked to do. A {@code depth} of 0, or a {@code look} or
     * {@code speed} of -1, means: leave that facet of the water alone.
     */
    public record Settings(int depth, int look, int brush, boolean reset, int speed) {
        /**
         * Keep depth and look and speed, with a brush of 1, which is a 3×3 square.
         */
        public static final Settings DEFAULT = new Settings(0, -1, 1, false, -1);

        /**
         * Clamps to depth 0..16, look -1..8, brush 0..3, and speed -1 up to the last index of
         * ShapedWater.SPEEDS.
         */
        public Settings {
            depth = Math.max(0, Math.min(16, depth));
            look = Math.max(-1, Math.min(8, look));
            speed = Math.max(-1, Math.min(ShapedWater.SPEEDS.length - 1, speed));
            brush = Math.max(0, Math.min(3, brush));
        }
    }

    public WaterShaperItem(Properties properties) {
        super(properties);
    }

    public static Settings read(ItemStack stack) {
        CompoundTag root = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        if (!root.contains("Shaper")) return Settings.DEFAULT;
        CompoundTag s = root.getCompound("Shaper");

        // Older settings stored "Depth" in water levels; convert it to 1/16 blocks.
        int depth = s.contains("DepthPx")
                ? s.getInt("DepthPx")
                : Math.round(s.getInt("Depth") * 16 / 9f);

        // Missing NBT keys read as 0. Speed defaults to -1 because 0 is a real speed.
        return new Settings(depth, s.getInt("Look"), s.getInt("Brush"),
                s.getBoolean("Reset"),
                s.contains("Speed") ? s.getInt("Speed") : -1);
    }

    public static void write(ItemStack stack, Settings settings) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, root -> {
            CompoundTag s = new CompoundTag();
            // Always written as DepthPx, so a rewritten stack never goes through the water-level
            // conversion again.
            s.putInt("DepthPx", settings.depth());
            s.putInt("Look", settings.look());
            s.putInt("Brush", settings.brush());
            s.putBoolean("Reset", settings.reset());
            s.putInt("Speed", settings.speed());
            root.put("Shaper", s);
        });
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);

        if (player.isShiftKeyDown()) {
            // The settings screen opens only on the client. The server just reports success.
            if (level.isClientSide) ShaperEditing.open(hand);
            return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
        }

        // Fluid.ANY lets the ray stop on the water surface instead of passing through it.
        BlockHitResult hit = getPlayerPOVHitResult(level, player, ClipContext.Fluid.ANY);
        if (hit.getType() != HitResult.Type.BLOCK || !shapeable(level, hit.getBlockPos())) {
            if (!level.isClientSide) {
                Notices.tell(player, Component.translatable("message.natureworkshop.shaper_aim"), true);
            }
            return InteractionResultHolder.pass(stack);
        }

        // Shaping runs only on the server. The client returns success without touching the world.
        if (level instanceof ServerLevel server) {
            int done = shape(server, hit.getBlockPos(), read(stack));
            Notices.tell(player, Component.translatable(done > 0
                            ? "message.natureworkshop.shaper_done"
                            : "message.natureworkshop.shaper_none", done), true);
            if (done > 0) {
                server.playSound(null, hit.getBlockPos(), SoundEvents.BUCKET_EMPTY,
                        SoundSource.PLAYERS, 0.5f, 1.4f);
            }
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    /** Something worth shaping: water, or a lowered-block puddle. */
    private static boolean shapeable(Level level, BlockPos pos) {
        return level.getFluidState(pos).is(FluidTags.WATER) || LoweredBlock.isPuddle(level.getBlockState(pos));
    }

    /** Shapes, or resets, the water under the brush. Returns how many positions were touched. */
    public static int shape(ServerLevel level, BlockPos at, Settings settings) {
        ShapedWater shaped = ShapedWater.of(level);
        // Insertion order follows the brush order. A value of -1 marks a reset position.
        Map<BlockPos, Integer> reached = new LinkedHashMap<>();

        for (BlockPos pos : reach(level, at, settings.brush())) {
            BlockState state = level.getBlockState(pos);

            // A puddle keeps its own depth property; only its look and speed are recorded.
            if (LoweredBlock.isPuddle(state)) {
                if (settings.reset()) {
                    shaped.remove(pos);
                    // A reset puddle also returns to depth 1.
                    level.setBlock(pos, state.setValue(LoweredBlock.DEPTH, 1), Block.UPDATE_ALL);
                    reached.put(pos, -1);
                    continue;
                }

                // An unrecorded position counts as code 0. Its look and speed then come from
                // lookOf(0) and speedOf(0).
                int was = shaped.has(pos) ? shaped.look(pos) : 0;
                // Pixels stay 0 here, because a puddle's height lives in its DEPTH property.
                int look = ShapedWater.code(settings.look() >= 0 ? settings.look() : ShapedWater.lookOf(was),
                        0, settings.speed() >= 0 ? settings.speed() : ShapedWater.speedOf(was));
                shaped.set(pos, look);

                if (settings.depth() > 0) {
                    // Puddle depth tops out at 15, so a setting of 16 becomes 15.
                    int px = Math.max(1, Math.min(15, settings.depth()));
                    level.setBlock(pos, state.setValue(LoweredBlock.DEPTH, px), Block.UPDATE_ALL);
                }
                reached.put(pos, look);
                continue;
            }

            // Water blocks, or waterlogged glass panels.
            boolean panel = state.hasProperty(GlassPanelBlock.WATER_DEPTH)
                    && state.getValue(GlassPanelBlock.WATERLOGGED);
            if (!state.is(Blocks.WATER) && !panel) continue;

            if (settings.reset()) {
                shaped.remove(pos);

                // Back to a full panel, or a water source.
                if (panel) {
                    // A WATER_DEPTH of 8 is a full panel.
                    level.setBlock(pos, state.setValue(GlassPanelBlock.WATER_DEPTH, 8), Block.UPDATE_ALL);
                } else {
                    level.setBlock(pos, Blocks.WATER.defaultBlockState(), Block.UPDATE_ALL);
                }

                reached.put(pos, -1);
                continue;
            }

            int was = shaped.has(pos) ? shaped.look(pos) : 0;
            // A look of -1 or a depth of 0 keeps the recorded value. Water with no record gets 0
            // for both.
            int lookNow = settings.look() >= 0 ? settings.look()
                    : shaped.has(pos) ? ShapedWater.lookOf(shaped.look(pos)) : 0;

            // The surface height in 1/16 blocks; 0 keeps the water's current level.
            int pixels = settings.depth() > 0 ? settings.depth()
                    : shaped.has(pos) ? ShapedWater.pixelsOf(shaped.look(pos)) : 0;

            int look = ShapedWater.code(lookNow, pixels,
                    settings.speed() >= 0 ? settings.speed() : ShapedWater.speedOf(was));
            shaped.set(pos, look);

            // Pixels are mapped to water amount 1..8. For example, 8 px gives 4.5, which rounds to
            // 5, and 16 px gives 9, which is capped at 8. With 0 pixels the current amount is
            // kept.
            int depth = pixels > 0
                    ? Math.max(1, Math.min(8, Math.round(pixels * 9f / 16)))
                    : level.getFluidState(pos).getAmount();
            if (panel) {
                level.setBlock(pos, state.setValue(GlassPanelBlock.WATER_DEPTH, depth), Block.UPDATE_ALL);
            } else if (pixels > 0) {
                // LEVEL 0 is a source block. Otherwise the level is 8 − depth, so depth 5 gives
                // level 3. With 0 pixels the water keeps its own level, so falling water stays
                // falling rather than becoming a source.
                level.setBlock(pos, Blocks.WATER.defaultBlockState()
                        .setValue(LiquidBlock.LEVEL, depth >= 8 ? 0 : 8 - depth), Block.UPDATE_ALL);
            }
            reached.put(pos, look);
        }

        // Sent only after every record has been set. Nothing is sent when no position was reached.
        if (!reached.isEmpty()) ShapedWaterNews.send(level, reached);
        return reached.size();
    }

    /** A square of the brush's radius, or for brush 3 a horizontal flood fill of at most {@link #POOL} positions. */
    private static List<BlockPos> reach(ServerLevel level, BlockPos at, int brush) {
        List<BlockPos> out = new ArrayList<>();
        // Brush 0, 1 and 2 give a 1×1, 3×3 or 5×5 square on the clicked layer.
        if (brush < 3) {
            for (int dz = -brush; dz <= brush; dz++) {
                for (int dx = -brush; dx <= brush; dx++) {
                    BlockPos pos = at.offset(dx, 0, dz);
                    if (shapeable(level, pos)) out.add(pos);
                }
            }
            return out;
        }

        Set<BlockPos> seen = new HashSet<>();
        ArrayDeque<BlockPos> todo = new ArrayDeque<>();
        // The start position is taken without checking it. Positions that are not water are
        // skipped later in shape.
        todo.add(at);
        seen.add(at);
        // The stop is on output size, not queue size. At most POOL positions are returned even if
        // more are queued.
        while (!todo.isEmpty() && out.size() < POOL) {
            BlockPos pos = todo.poll();
            out.add(pos);
            for (Direction d : Direction.Plane.HORIZONTAL) {
                BlockPos next = pos.relative(d);
                // Adding to seen first means each neighbour is tested only once, even when it
                // fails shapeable.
                if (seen.add(next) && shapeable(level, next)) todo.add(next);
            }
        }
        return out;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, ctx, tooltip, flag);
        Settings s = read(stack);
        // Translation keys are built from the raw numbers, so each brush and look value needs its
        // own key, including look -1.
        Component brush = Component.translatable("screen.natureworkshop.shaper_brush_" + s.brush());
        if (s.reset()) {
            tooltip.add(Component.translatable("item.natureworkshop.wavecaster.reset", brush)
                    .withStyle(ChatFormatting.AQUA));
        } else {
            Component depth = s.depth() == 0
                    ? Component.translatable("screen.natureworkshop.shaper_keep")
                    : Component.translatable("screen.natureworkshop.shaper_pixels", s.depth());
            tooltip.add(Component.translatable("item.natureworkshop.wavecaster.summary",
                    depth,
                    Component.translatable("screen.natureworkshop.shaper_look_" + s.look()),
                    brush).withStyle(ChatFormatting.AQUA));
        }
        tooltip.add(Component.translatable("item.natureworkshop.wavecaster.hint").withStyle(ChatFormatting.GRAY));
    }
}
