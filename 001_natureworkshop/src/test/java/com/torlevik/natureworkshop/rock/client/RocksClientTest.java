package com.torlevik.natureworkshop.rock.client;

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
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.loading.StandInHost;

/** The rock tray chooses the next rock; the rockwork block is drawn from its rocks. */
class RocksClientTest {
    @TempDir
    Path dir;

    /** Clicks a row of the tray (rows are 16 pixels from 26 down), stepping back or forward. */
    static void click(StandInHost host, int row, boolean forward) {
        assertTrue(((RockTrayScreen) host.client.screen).clicked(forward ? 180 : 20, 26 + 16 * row + 8, 0));
    }

    @Test
    void theTrayInEitherHandSetsStoneSizeAndShapeOfThatBag() {
        StandInHost host = StandInHost.start(dir);
        host.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Rocks.ROCK_ITEM.get(), 4));
        host.player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Rocks.ROCK_ITEM.get(), 4));
        host.useItem(InteractionHand.MAIN_HAND);
        assertInstanceOf(RockTrayScreen.class, host.client.screen);
        click(host, RockTrayScreen.STONE, true);
        click(host, RockTrayScreen.SIZE, true);
        click(host, RockTrayScreen.SIZE, true);
        click(host, RockTrayScreen.SHAPE, false);
        click(host, RockTrayScreen.DONE, true);
        assertNull(host.client.screen);
        host.mirror();
        for (ItemStack bag : new ItemStack[] {host.player.getMainHandItem(), host.localPlayer().getMainHandItem()}) {
            assertEquals(Rocks.STONES[1], RockItem.stone(bag));
            assertEquals(5, RockItem.size(bag));
            assertEquals("ridge", RockShapes.NAMES[RockItem.shape(bag)]);
        }
        host.useItem(InteractionHand.OFF_HAND);
        click(host, RockTrayScreen.STONE, false);
        click(host, RockTrayScreen.DONE, true);
        assertEquals(Rocks.STONES[Rocks.STONES.length - 1], RockItem.stone(host.player.getOffhandItem()));
        assertEquals(Rocks.STONES[1], RockItem.stone(host.player.getMainHandItem()));
    }

    @Test
    void rockworkIsDrawnFromEachRockInItsStoneWithinItsBounds() {
        StandInHost host = StandInHost.start(dir);
        BlockPos floor = new BlockPos(0, 63, 0), space = floor.above();
        host.level.setBlock(floor, Blocks.STONE.defaultBlockState(), 3);
        ItemStack bag = new ItemStack(Rocks.ROCK_ITEM.get(), 4);
        RockItem.set(bag, "minecraft:granite", 6, 2);
        host.player.setItemInHand(InteractionHand.MAIN_HAND, bag);
        host.useItemOn(floor, Direction.UP, InteractionHand.MAIN_HAND);
        RockItem.set(bag, "minecraft:andesite", 4, 1);
        host.useItemOn(floor, Direction.UP, InteractionHand.MAIN_HAND);

        BlockState state = host.clientLevel().getBlockState(space);
        BakedModel model = host.client.getBlockRenderer().getBlockModel(state);
        assertInstanceOf(RockModel.class, model);
        RockBlockEntity be = (RockBlockEntity) host.clientLevel().getBlockEntity(space);
        List<BakedQuad> quads = model.getQuads(state, null, RandomSource.create(), be.getModelData(), null);
        assertEquals(12, quads.size());
        List<RockShapes.Rock> rocks = be.getModelData().get(RockBlockEntity.ROCKS);
        for (int r = 0; r < 2; r++) {
            float[] b = RockShapes.bounds(rocks.get(r));
            for (BakedQuad q : quads.subList(6 * r, 6 * r + 6)) {
                assertEquals(r == 0 ? "block/granite" : "block/andesite", q.getSprite().name.getPath());
                int[] v = q.getVertices();
                for (int i = 0; i < 4; i++) {
                    float x = Float.intBitsToFloat(v[i * 8]) * 16, y = Float.intBitsToFloat(v[i * 8 + 1]) * 16,
                            z = Float.intBitsToFloat(v[i * 8 + 2]) * 16;
                    assertTrue(x >= b[0] - 1e-3 && x <= b[2] + 1e-3 && z >= b[1] - 1e-3 && z <= b[3] + 1e-3);
                    assertTrue(y >= b[4] - 1e-3 && y <= b[5] + 1e-3);
                }
            }
        }
        host.useItemOn(floor, Direction.UP, InteractionHand.MAIN_HAND);
        assertEquals(18, model.getQuads(state, null, RandomSource.create(), be.getModelData(), null).size());
    }
}
