package com.torlevik.natureworkshop.trowel;

import static org.junit.jupiter.api.Assertions.*;

import com.torlevik.biomepalette.api.BlockStandIn;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInHost;
import net.neoforged.neoforge.client.model.data.ModelData;

/** The trowel on the host: lowering blocks that keep what they were, on both sides. */
class TrowelTest {
    @TempDir
    Path dir;

    /**
     * Baked model for a block's default state from the client renderer; the quad checks compare
     * sprites with the dirt and water models' particle icons.
     */
    static BakedModel model(StandInHost host, Block block) {
        return host.client.getBlockRenderer().getBlockModel(block.defaultBlockState());
    }

    @Test
    void lowersBlocksKeepingTheOriginalPredictedUntilTheServerAnswers() {
        StandInHost host = StandInHost.start(dir);
        // Three neighbours along x at y 63; the third is never set and is later expected to read
        // as air.
        BlockPos stone = new BlockPos(0, 63, 0), dirt = new BlockPos(1, 63, 0), air = new BlockPos(2, 63, 0);
        host.level.setBlock(stone, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        host.level.setBlock(dirt, Blocks.DIRT.defaultBlockState(), Block.UPDATE_ALL);
        host.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Trowel.TROWEL.get()));

        // The client alone first: it shows its guess before the server has said anything.
        host.mirror();
        // Calls the item directly with the client's local player, hitting the top face at the
        // stone's centre, so only the client-side prediction runs.
        Trowel.TROWEL.get().useOn(new UseOnContext(host.localPlayer(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(stone), Direction.UP, stone, false)));
        LoweredBlockEntity guessed = (LoweredBlockEntity) host.clientLevel().getBlockEntity(stone);
        // heard() false means no server reply yet, while the model data already shows stone.
        assertFalse(guessed.heard());
        assertSame(Blocks.STONE.defaultBlockState(), guessed.getModelData().get(LoweredBlockEntity.SHOWN));

        for (BlockPos pos : new BlockPos[] {stone, dirt}) {
            assertTrue(host.useItemOn(pos, Direction.UP, InteractionHand.MAIN_HAND).consumesAction());
            // Comparing with == works because pos is always one of the two array elements.
            BlockState original = pos == stone ? Blocks.STONE.defaultBlockState() : Blocks.DIRT.defaultBlockState();
            assertSame(Trowel.LOWERED_BLOCK.get(), host.level.getBlockState(pos).getBlock());
            assertSame(original, ((LoweredBlockEntity) host.level.getBlockEntity(pos)).original());
            // BlockStandIn.resolve answers with the original state, not the lowered block.
            assertSame(original, BlockStandIn.resolve(host.level, pos));
            LoweredBlockEntity client = (LoweredBlockEntity) host.clientLevel().getBlockEntity(pos);
            assertTrue(client.heard());
            assertSame(original, client.original());
            // The client's prediction entry, keyed by pos.asLong(), is cleared once the server's
            // answer is heard.
            assertNull(LoweredBlock.PREDICTED.get(pos.asLong()));
        }
        // A water bucket makes the hollow a puddle of the same depth, and is emptied.
        int depth = host.level.getBlockState(dirt).getValue(LoweredBlock.DEPTH);
        host.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.WATER_BUCKET));
        assertTrue(host.useItemOn(dirt, Direction.UP, InteractionHand.MAIN_HAND).consumesAction());
        assertTrue(LoweredBlock.isPuddle(host.level.getBlockState(dirt)));
        assertEquals(depth, host.level.getBlockState(dirt).getValue(LoweredBlock.DEPTH));
        assertTrue(host.player.getMainHandItem().is(Items.BUCKET));
        assertSame(SoundEvents.BUCKET_EMPTY, host.level.sounds.get(host.level.sounds.size() - 1).sound());
        // The trowel goes back in hand so the PASS checks below test the trowel, not the empty
        // bucket.
        host.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Trowel.TROWEL.get()));
        // The client draws the original's faces with the top lowered; a puddle adds a water surface, tinted 7000.
        BlockState puddle = host.clientLevel().getBlockState(dirt);
        BakedModel model = host.client.getBlockRenderer().getBlockModel(puddle);
        ModelData data = host.clientLevel().getBlockEntity(dirt).getModelData();
        // A null side asks for the unculled quads of the cutout-mipped layer; the first one is
        // taken to be the lowered top.
        BakedQuad top = model.getQuads(puddle, null, RandomSource.create(), data, RenderType.cutoutMipped()).get(0);
        assertSame(model(host, Blocks.DIRT).getParticleIcon(ModelData.EMPTY), top.getSprite());
        // Vertex data index 1 holds the first vertex's y as float bits; a depth of 4 would give 1
        // - 4/16 = 0.75.
        assertEquals(1 - puddle.getValue(LoweredBlock.DEPTH) / 16F, Float.intBitsToFloat(top.getVertices()[1]));
        BakedQuad water = model.getQuads(puddle, null, RandomSource.create(), data, RenderType.translucent()).get(0);
        assertEquals(7000, water.getTintIndex());
        assertSame(model(host, Blocks.WATER).getParticleIcon(ModelData.EMPTY), water.getSprite());
        // BlockColors returns -1 when no colour is supplied for a tint index, so this shows the
        // puddle gets a colour for 7000.
        assertNotEquals(-1, host.client.getBlockColors().getColor(puddle, host.clientLevel(), dirt, 7000));

        // Air and an already lowered block are left alone.
        assertEquals(InteractionResult.PASS, host.useItemOn(air, Direction.UP, InteractionHand.MAIN_HAND));
        // The stone is already a lowered block, so a second trowel use passes and its original
        // stays stone.
        assertEquals(InteractionResult.PASS, host.useItemOn(stone, Direction.UP, InteractionHand.MAIN_HAND));
        assertTrue(host.level.getBlockState(air).isAir());
        assertSame(Blocks.STONE.defaultBlockState(), ((LoweredBlockEntity) host.level.getBlockEntity(stone)).original());
    }
}
