package com.torlevik.natureworkshop.wavecaster;

import static org.junit.jupiter.api.Assertions.*;

import com.torlevik.natureworkshop.registry.NWItems;
import com.torlevik.natureworkshop.trowel.LoweredBlock;
import com.torlevik.natureworkshop.trowel.Trowel;
import com.torlevik.natureworkshop.wavecaster.client.WaterShaperScreen;
import com.torlevik.terrariums.block.GlassPanelBlock;
import com.torlevik.terrariums.world.ShapedWater;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.loading.StandInHost;

/** The water shaper on the host: shaping and resetting water, panels and puddles; its settings screen. */
class WaterShaperTest {
    @TempDir
    Path dir;

    /**
     * Every named position is within one block of AT on x and z, so all sit under the 3×3 brush
     * centred on AT.
     */
    static final BlockPos AT = new BlockPos(0, 63, 0), EAST = AT.east(), PUDDLE = AT.west(), PANEL = AT.south(),
            CORNER = AT.south().east();

    static StandInHost host(Path dir) {
        StandInHost host = StandInHost.start(dir);
        host.player.moveTo(0.5, 65, 0.5, 0, 90); // looking straight down at AT
        host.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(NWItems.WATER_SHAPER.get()));
        return host;
    }

    /**
     * The text of the last action-bar message sent to the player.
     */
    String notice(StandInHost host) {
        return host.player.lastActionBar.getString();
    }

    @Test
    void shapesAndResetsTheWaterPanelsAndPuddlesUnderTheBrush() {
        StandInHost host = host(dir);
        // Built directly with WATERLOGGED true, so the panel counts as water for the shaper.
        BlockState panel = new GlassPanelBlock(BlockBehaviour.Properties.of()).defaultBlockState()
                .setValue(GlassPanelBlock.WATERLOGGED, true);
        host.level.setBlock(PANEL, panel, Block.UPDATE_ALL);
        // A creative player fills two lowered blocks with one water bucket, which stays full.
        ItemStack shaper = host.player.getMainHandItem();
        // With instabuild on, one bucket fills both lowered blocks and stays full, as the check
        // below shows.
        host.player.getAbilities().instabuild = true;
        host.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.WATER_BUCKET));
        for (BlockPos p : List.of(PUDDLE, CORNER)) {
            host.level.setBlock(p, Trowel.LOWERED_BLOCK.get().defaultBlockState(), Block.UPDATE_ALL);
            host.useItemOn(p, Direction.UP, InteractionHand.MAIN_HAND);
        }
        assertTrue(host.player.getMainHandItem().is(Items.WATER_BUCKET));
        host.player.getAbilities().instabuild = false;
        // The same stack object captured before, so Settings written to shaper reach the held
        // item.
        host.player.setItemInHand(InteractionHand.MAIN_HAND, shaper);
        host.level.setBlock(AT, Blocks.WATER.defaultBlockState(), Block.UPDATE_ALL);
        host.level.setBlock(EAST, Blocks.WATER.defaultBlockState(), Block.UPDATE_ALL);
        // Stone inside the brush: not water, so it must get no look.
        host.level.setBlock(AT.north(), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        host.level.setBlock(AT.offset(2, 0, 0), Blocks.WATER.defaultBlockState(), Block.UPDATE_ALL); // outside the 3×3 brush
        // The look codes checked below carry this Settings' 3 and 2.
        WaterShaperItem.write(shaper, new WaterShaperItem.Settings(8, 3, 1, false, 2));

        host.useItem(InteractionHand.MAIN_HAND);
        // Five targets are counted: AT, EAST, PANEL, PUDDLE and CORNER; the stone to the north and
        // the water two blocks east are not.
        assertEquals(Component.translatable("message.natureworkshop.shaper_done", 5).getString(), notice(host));
        assertSame(SoundEvents.BUCKET_EMPTY, host.level.sounds.get(host.level.sounds.size() - 1).sound());
        // 8 px is water amount 5: level 3 for water, depth 5 for a panel; the puddle keeps 8 px as its DEPTH.
        for (BlockPos p : List.of(AT, EAST)) assertEquals(3, host.level.getBlockState(p).getValue(LiquidBlock.LEVEL));
        assertEquals(5, host.level.getBlockState(PANEL).getValue(GlassPanelBlock.WATER_DEPTH));
        for (BlockPos p : List.of(PUDDLE, CORNER)) assertEquals(8, host.level.getBlockState(p).getValue(LoweredBlock.DEPTH));
        // Each level has its own ShapedWater, so equal looks on both sides show that the server's
        // data reached the client.
        ShapedWater server = ShapedWater.of(host.level), client = ShapedWater.of(host.clientLevel());
        assertEquals(ShapedWater.code(3, 8, 2), server.look(AT));
        assertEquals(ShapedWater.code(3, 0, 2), server.look(PUDDLE));
        for (BlockPos p : List.of(AT, EAST, PANEL, PUDDLE, CORNER)) assertEquals(server.look(p), client.look(p));
        assertFalse(server.has(AT.offset(2, 0, 0)) || server.has(AT.north()));

        // A resetting pass: water goes back to level 0, the panel to depth 8 and the puddles to
        // depth 1, and every look is dropped on both sides.
        WaterShaperItem.write(shaper, new WaterShaperItem.Settings(0, -1, 1, true, -1));
        host.useItem(InteractionHand.MAIN_HAND);
        assertEquals(0, host.level.getBlockState(EAST).getValue(LiquidBlock.LEVEL));
        assertEquals(8, host.level.getBlockState(PANEL).getValue(GlassPanelBlock.WATER_DEPTH));
        for (BlockPos p : List.of(PUDDLE, CORNER)) assertEquals(1, host.level.getBlockState(p).getValue(LoweredBlock.DEPTH));
        for (BlockPos p : List.of(AT, EAST, PANEL, PUDDLE, CORNER)) assertFalse(server.has(p) || client.has(p));

        // Aimed at no water: told so, and nothing changes.
        host.level.setBlock(AT, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        // The sound count is saved so that the failed use can be shown to play nothing.
        int sounds = host.level.sounds.size();
        host.useItem(InteractionHand.MAIN_HAND);
        assertEquals(Component.translatable("message.natureworkshop.shaper_aim").getString(), notice(host));
        assertEquals(sounds, host.level.sounds.size());
        assertFalse(server.has(EAST));

        // Falling water shaped with its depth kept stays falling water, not a new source.
        host.level.setBlock(AT, Blocks.WATER.defaultBlockState().setValue(LiquidBlock.LEVEL, 8), Block.UPDATE_ALL);
        WaterShaperItem.write(shaper, new WaterShaperItem.Settings(0, 1, 0, false, -1));
        host.useItem(InteractionHand.MAIN_HAND);
        assertEquals(ShapedWater.code(1, 0, 0), server.look(AT));
        assertEquals(8, host.level.getBlockState(AT).getValue(LiquidBlock.LEVEL));
    }

    @Test
    void sneakUseOpensTheSettingsWhichReachTheServersShaper() {
        StandInHost host = host(dir);
        // Sneaking turns the use into opening the settings screen.
        host.player.setShiftKeyDown(true);
        host.useItem(InteractionHand.MAIN_HAND);
        Screen screen = host.client.screen;
        assertInstanceOf(WaterShaperScreen.class, screen);
        // Rows of 16 px from y 26 in a 220 px wide screen: left half steps back, right half forward.
        int[][] clicks = {{0, 1}, {0, 1}, {1, 1}, {2, 1}, {3, 1}, {4, 1}, {4, 1}, {2, 0}};
        // The 220×130 panel is scaled to fit the screen less 8 px and held between 0.5 and 1; a
        // 320×240 screen gives min(312/220, 232/130) ≈ 1.42, clamped to 1.
        float k = Math.max(0.5F, Math.min(1F, Math.min((screen.width - 8F) / 220, (screen.height - 8F) / 130)));
        // Each click pair is {row, half}; x is the centred panel's left edge plus 60 (back) or 160
        // (forward) scaled px, y its top plus 34 + 16·row, the middle of a 16 px row starting at
        // 26.
        for (int[] c : clicks)
            screen.mouseClicked(Math.round((screen.width - 220 * k) / 2F) + (c[1] == 1 ? 160 : 60) * k,
                    Math.round((screen.height - 130 * k) / 2F) + (34 + 16 * c[0]) * k, 0);
        // The clicks alone leave the held stack at its defaults.
        assertEquals(WaterShaperItem.Settings.DEFAULT, WaterShaperItem.read(host.player.getMainHandItem()));
        screen.keyPressed(256, 0, 0); // Escape: the settings go to the server
        assertNull(host.client.screen);
        assertEquals(new WaterShaperItem.Settings(2, 0, 1, true, 1), WaterShaperItem.read(host.player.getMainHandItem()));
    }
}
