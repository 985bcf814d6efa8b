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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.loading.StandInHost;

/** The rock tray chooses the next rock; the rockwork block is drawn from its rocks. */
class RocksClientTest {
    @TempDir
    Path dir;
    StandInHost host;

    /** Clicks a row of the tray (16 pixels each from 26 down), stepping back or forward. */
    void click(int row, boolean forward) {
        assertTrue(((RockTrayScreen) host.client.screen).clicked(forward ? 180 : 20, 26 + 16 * row + 8, 0));
    }

    @Test
    void theTrayInEitherHandSetsStoneSizeAndShapeOfThatBag() {
        host = StandInHost.start(dir);
        host.player.setItemInHand(MAIN_HAND, new ItemStack(Rocks.ROCK_ITEM.get(), 4));
        host.player.setItemInHand(OFF_HAND, new ItemStack(Rocks.ROCK_ITEM.get(), 4));
        host.useItem(MAIN_HAND);
        click(RockTrayScreen.STONE, true);
        click(RockTrayScreen.SIZE, true);
        click(RockTrayScreen.SIZE, true);
        click(RockTrayScreen.SHAPE, false);
        click(RockTrayScreen.DONE, true);
        assertNull(host.client.screen);
        host.useItem(OFF_HAND);
        click(RockTrayScreen.STONE, false);
        click(RockTrayScreen.DONE, true);
        host.mirror();
        ItemStack main = host.localPlayer().getMainHandItem();
        assertEquals(List.of(Rocks.STONES[1], 5, "ridge"), List.of(RockItem.stone(main), RockItem.size(main), RockShapes.NAMES[RockItem.shape(main)]));
        assertEquals(Rocks.STONES[Rocks.STONES.length - 1], RockItem.stone(host.localPlayer().getOffhandItem()));
    }

    @Test
    void rockworkIsDrawnFromEachRockInItsStoneWithinItsBounds() {
        host = StandInHost.start(dir);
        BlockPos floor = new BlockPos(0, 63, 0), space = floor.above();
        host.level.setBlock(floor, Blocks.STONE.defaultBlockState(), 3);
        ItemStack bag = new ItemStack(Rocks.ROCK_ITEM.get(), 4);
        host.player.setItemInHand(MAIN_HAND, bag);
        String[] stones = {"minecraft:granite", "minecraft:andesite", "minecraft:tuff"};
        for (int n = 0; n < 3; n++) {
            RockItem.set(bag, stones[n], 4 + 2 * n, n);
            host.useItemOn(floor, Direction.UP, MAIN_HAND);
            BlockState state = host.clientLevel().getBlockState(space);
            BakedModel model = host.client.getBlockRenderer().getBlockModel(state);
            assertInstanceOf(RockModel.class, model);
            RockBlockEntity be = (RockBlockEntity) host.clientLevel().getBlockEntity(space);
            List<BakedQuad> quads = model.getQuads(state, null, RandomSource.create(), be.getModelData(), null);
            assertEquals(6 * (n + 1), quads.size());
            for (int r = 0; r <= n; r++) {
                float[] b = RockShapes.bounds(be.getModelData().get(RockBlockEntity.ROCKS).get(r));
                for (BakedQuad q : quads.subList(6 * r, 6 * r + 6)) {
                    assertEquals(stones[r].replace("minecraft:", "block/"), q.getSprite().name.getPath());
                    for (int i = 0; i < 32; i += 8) {
                        float[] v = {b[0], b[4], b[1], b[2], b[5], b[3]}; // min x y z, max x y z
                        for (int k = 0; k < 3; k++) {
                            float at = Float.intBitsToFloat(q.getVertices()[i + k]) * 16;
                            assertTrue(at > v[k] - 1e-3 && at < v[k + 3] + 1e-3);
                        }
                    }
                }
            }
        }
    }
}
