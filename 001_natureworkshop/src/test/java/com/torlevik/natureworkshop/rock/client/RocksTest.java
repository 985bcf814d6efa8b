/*
 * Drives rock placement end to end on a test host. start builds a pocket around space with a
 * floor, two walls and a granite face, then fills the main hand with a bag of rocks. use sends a
 * click as the player, and xs reads back the x of each rock held by the server's block entity at
 * space. Server state is read from host.level and the client's copy from clientLevel, so the
 * checks show that a change reached both sides. The tray is driven by clicking rows of
 * RockTrayScreen, and drawing is checked through the baked quads of the client model.
 */
package com.torlevik.natureworkshop.rock.client;

import static net.minecraft.world.InteractionHand.MAIN_HAND;
import static net.minecraft.world.InteractionHand.OFF_HAND;
import static org.junit.jupiter.api.Assertions.*;

import com.torlevik.natureworkshop.rock.RockBlockEntity;
import com.torlevik.natureworkshop.rock.RockItem;
import com.torlevik.natureworkshop.rock.RockShapes;
import com.torlevik.natureworkshop.rock.Rocks;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.fml.loading.StandInHost;

/** Rockwork: rocks placed, sampled, turned, picked up and broken one at a time, chosen on the tray and drawn. */
class RocksTest {
    @TempDir
    Path dir;
    StandInHost host;
    /**
     * Every rock in these tests goes into this block, and the blocks set around it are what the
     * clicks land on.
     */
    final BlockPos space = new BlockPos(0, 64, 0);

    /** A floor under space, walls west and east of it, granite north, and rocks of a size in hand. */
    void start(int rocks, int size) {
        host = StandInHost.start(dir);
        for (BlockPos p : new BlockPos[] {space.below(), space.west(), space.east()}) host.level.setBlock(p, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        host.level.setBlock(space.north(), Blocks.GRANITE.defaultBlockState(), Block.UPDATE_ALL);
        ItemStack bag = new ItemStack(Rocks.ROCK_ITEM.get(), rocks);
        // The bag starts as plain stone at shape 0, and only the first test's sneaking click on
        // granite changes its stone.
        RockItem.set(bag, "minecraft:stone", size, 0);
        host.player.setItemInHand(MAIN_HAND, bag);
    }

    InteractionResult use(BlockPos pos, Direction face, boolean sneak) {
        // Shift is set before each click so that the same helper can make either a plain or a
        // sneaking click.
        host.player.setShiftKeyDown(sneak);
        return host.useItemOn(pos, face, MAIN_HAND);
    }

    List<Float> xs() {
        // This reads the server's block entity, so it fails if no rock block stands at space. The
        // list is in placement order, as the 8, 1, 15 check in the first test shows.
        return ((RockBlockEntity) host.level.getBlockEntity(space)).rocks().stream().map(RockShapes.Rock::x).toList();
    }

    @Test
    void rocksArePlacedSampledTurnedPickedUpAndBrokenOneAtATime() {
        start(3, 10);
        // Sneaking on the granite face samples its stone into the bag without placing a rock,
        // which is why the three rocks placed next all come out as granite.
        use(space.north(), Direction.SOUTH, true);
        use(space.below(), Direction.UP, false);
        use(space.west(), Direction.EAST, false);
        use(space.east(), Direction.WEST, false); // the last of the stack
        assertTrue(host.player.getMainHandItem().isEmpty());
        // The last rock sounds as its size 10, not as the emptied stack's default size.
        assertEquals(1.0f + 6 * 0.03f, host.level.sounds.get(host.level.sounds.size() - 1).pitch(), 1e-4);
        // Each rock's x follows the face clicked, in pixels: the floor's top puts it at the centre
        // (8), the west wall's east face at 1, and the east wall's west face at 15.
        assertEquals(List.of(8f, 1f, 15f), xs());
        // The client level's copy is checked, so size and stone are shown to reach the client as
        // well as the server.
        RockBlockEntity seen = (RockBlockEntity) host.clientLevel().getBlockEntity(space);
        assertTrue(seen.rocks().stream().allMatch(r -> r.size() == 10 && r.stone().equals("minecraft:granite")));

        // A bare hand turns the rock under the top face's centre; sneaking bags it.
        float yaw = seen.rocks().get(0).yaw();
        // The stack ran out on the last placement, so this is a bare-hand click, and the rock
        // under the top face's centre is rock 0, at x 8.
        use(space, Direction.UP, false);
        assertEquals(yaw + 45f, seen.rocks().get(0).yaw(), 1e-4);
        use(space, Direction.UP, true);
        // The bagged rock is the centre one, so only the rocks at 1 and 15 are left.
        assertEquals(List.of(1f, 15f), xs());

        // Breaking takes the rock looked at and leaves the rest; the last one takes the block.
        host.player.moveTo(15 / 16.0, 66, 0.5, 0, 90);
        // false means the block is left standing because rocks remain in it.
        assertFalse(host.breakBlock(space));
        assertEquals(List.of(1f), xs());
        assertTrue(host.breakBlock(space));
        assertTrue(host.clientLevel().getBlockState(space).isAir());
        // Drops are gathered from every item entity within two blocks of space.
        List<ItemStack> drops = host.level.getEntitiesOfClass(ItemEntity.class, new AABB(space).inflate(2)).stream().map(ItemEntity::getItem).toList();
        assertEquals(3, drops.size());
        assertTrue(drops.stream().allMatch(s -> RockItem.size(s) == 10 && RockItem.stone(s).equals("minecraft:granite")));
    }

    @Test
    void rocksAreRefusedWithNothingBelowPastTwelveOrSampledFromNonStone() {
        // Twenty rocks leave enough in hand to reach the cap with some to spare.
        start(20, 3);
        BlockPos ledge = new BlockPos(5, 66, 0);
        host.level.setBlock(ledge, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        // Clicking the ledge's east face aims at (6, 66, 0), and the block below that is air.
        assertEquals(InteractionResult.FAIL, use(ledge, Direction.EAST, false)); // air below the space beside it
        for (int i = 0; i < RockBlockEntity.MAX; i++) assertEquals(InteractionResult.CONSUME, use(space.below(), Direction.UP, false));
        // Once MAX rocks are in the block, one more placement fails and takes no rock, so exactly
        // MAX are taken from the stack.
        assertEquals(InteractionResult.FAIL, use(space.below(), Direction.UP, false));
        assertEquals(20 - RockBlockEntity.MAX, host.player.getMainHandItem().getCount());
        // Sneaking on rockwork does not sample, so the bag keeps minecraft:stone, as checked
        // below.
        assertEquals(InteractionResult.FAIL, use(space, Direction.UP, true)); // rockwork is no stone
        assertEquals("minecraft:stone", RockItem.stone(host.player.getMainHandItem()));
    }

    /** Clicks a row of the tray (16 pixels each from 26 down), stepping back or forward. */
    void click(int row, boolean forward) {
        // Rows are 16 pixels tall from y 26, so the click lands on the row's middle: row 2 gives
        // 26 + 32 + 8 = 66. x 180 is the forward half and x 20 the back half.
        assertTrue(((RockTrayScreen) host.client.screen).clicked(forward ? 180 : 20, 26 + 16 * row + 8, 0));
    }

    @Test
    void theTrayInEitherHandSetsStoneSizeAndShapeOfThatBag() {
        // No start() here, so neither bag has a stone, size or shape set, and the tray begins from
        // its own defaults.
        host = StandInHost.start(dir);
        host.player.setItemInHand(MAIN_HAND, new ItemStack(Rocks.ROCK_ITEM.get(), 4));
        host.player.setItemInHand(OFF_HAND, new ItemStack(Rocks.ROCK_ITEM.get(), 4));
        host.useItem(MAIN_HAND);
        // From the first stone, one step forward reaches STONES[1]. SIZE is stepped forward twice
        // to reach 5, and SHAPE is stepped back once to reach "ridge".
        click(RockTrayScreen.STONE, true);
        click(RockTrayScreen.SIZE, true);
        click(RockTrayScreen.SIZE, true);
        click(RockTrayScreen.SHAPE, false);
        click(RockTrayScreen.DONE, true);
        assertNull(host.client.screen);
        host.useItem(OFF_HAND);
        // One step back from the first stone wraps to the last entry of STONES, as the off-hand
        // check expects.
        click(RockTrayScreen.STONE, false);
        click(RockTrayScreen.DONE, true);
        // The server's changes are mirrored to the local player before its held items are read.
        host.mirror();
        ItemStack main = host.localPlayer().getMainHandItem();
        assertEquals(List.of(Rocks.STONES[1], 5, "ridge"), List.of(RockItem.stone(main), RockItem.size(main), RockShapes.NAMES[RockItem.shape(main)]));
        assertEquals(Rocks.STONES[Rocks.STONES.length - 1], RockItem.stone(host.localPlayer().getOffhandItem()));
    }

    @Test
    void rockworkIsDrawnFromEachRockInItsStoneWithinItsBounds() {
        start(4, 4);
        String[] stones = {"minecraft:granite", "minecraft:andesite", "minecraft:tuff"};
        for (int n = 0; n < 3; n++) {
            // The same stack is re-set before each placement, so rock n gets stones[n], size 4 +
            // 2n and shape n.
            RockItem.set(host.player.getMainHandItem(), stones[n], 4 + 2 * n, n);
            use(space.below(), Direction.UP, false);
            BlockState state = host.clientLevel().getBlockState(space);
            BakedModel model = host.client.getBlockRenderer().getBlockModel(state);
            assertInstanceOf(RockModel.class, model);
            RockBlockEntity be = (RockBlockEntity) host.clientLevel().getBlockEntity(space);
            List<BakedQuad> quads = model.getQuads(state, null, RandomSource.create(), be.getModelData(), null);
            // Each rock gives six quads, one per face of its box, grouped in placement order, so
            // rock r owns quads 6r to 6r + 5.
            assertEquals(6 * (n + 1), quads.size());
            for (int r = 0; r <= n; r++) {
                float[] b = RockShapes.bounds(be.getModelData().get(RockBlockEntity.ROCKS).get(r));
                // bounds returns min x, min z, max x, max z, min y, max y. These are reordered so
                // that box[j] is the minimum and box[j + 3] the maximum of axis j.
                float[] box = {b[0], b[4], b[1], b[2], b[5], b[3]}; // min x y z, max x y z, in pixels
                for (BakedQuad q : quads.subList(6 * r, 6 * r + 6)) {
                    // The sprite is the stone's block texture, so "minecraft:granite" must draw
                    // with "block/granite".
                    assertEquals(stones[r].replace("minecraft:", "block/"), q.getSprite().name.getPath());
                    for (int i = 0; i < 32; i++) {
                        // A quad holds 4 vertices of 8 ints each. The first three ints are x, y
                        // and z as float bits in block units, scaled by 16 to pixels. For example,
                        // i = 9 is vertex 1's y and is checked against box[1] and box[4], while i
                        // % 8 > 2 skips the non-position ints.
                        float at = Float.intBitsToFloat(q.getVertices()[i]) * 16;
                        assertTrue(i % 8 > 2 || at > box[i % 8] - 1e-3 && at < box[i % 8 + 3] + 1e-3);
                    }
                }
            }
        }
    }
}
