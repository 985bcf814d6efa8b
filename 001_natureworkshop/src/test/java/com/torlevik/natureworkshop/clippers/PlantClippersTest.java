package com.torlevik.natureworkshop.clippers;

import static org.junit.jupiter.api.Assertions.*;

import com.torlevik.natureworkshop.registry.NWItems;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SugarCaneBlock;
import net.neoforged.fml.loading.StandInHost;

/** The plant clippers on the host: a clipped column stops growing, also after a restart, until unclipped. */
class PlantClippersTest {
    @TempDir
    Path dir;

    static final BlockPos CLIPPED = new BlockPos(0, 64, 0), TOP = CLIPPED.above(), FREE = new BlockPos(3, 64, 0);

    StandInHost host(boolean canes) {
        StandInHost host = StandInHost.start(dir);
        host.level.randomTickSpeed = 4096; // every block gets a random tick every tick
        if (canes)
            for (BlockPos p : new BlockPos[] {CLIPPED, TOP, FREE}) host.level.setBlock(p, Blocks.SUGAR_CANE.defaultBlockState(), Block.UPDATE_ALL);
        host.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(NWItems.PLANT_CLIPPERS.get()));
        return host;
    }

    int age(StandInHost host, BlockPos pos) {
        return host.level.getBlockState(pos).getValue(SugarCaneBlock.AGE);
    }

    @Test
    void clippedColumnsStopGrowingUntilUnclipped() {
        StandInHost host = host(true);
        host.useItemOn(CLIPPED, Direction.NORTH, InteractionHand.MAIN_HAND);
        assertEquals(Component.translatable("message.natureworkshop.clippers_stopped", Blocks.SUGAR_CANE.getName()).getString(),
                host.player.lastActionBar.getString());
        host.tick(5);
        assertEquals(0, age(host, TOP));
        assertEquals(5, age(host, FREE));

        // Kept in the world's saved data: the column is still clipped after a restart.
        host.server.saveAll();
        host = host(true);
        host.tick(20);
        assertEquals(0, age(host, TOP));
        assertTrue(host.level.getBlockState(FREE.above()).is(Blocks.SUGAR_CANE));

        // Clicking the top unclips the whole column, and it grows again.
        host.useItemOn(TOP, Direction.NORTH, InteractionHand.MAIN_HAND);
        host.tick(3);
        assertEquals(3, age(host, TOP));

        // Stone does not grow: nothing to clip.
        BlockPos stone = new BlockPos(6, 64, 0);
        host.level.setBlock(stone, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        host.useItemOn(stone, Direction.NORTH, InteractionHand.MAIN_HAND);
        assertEquals(Component.translatable("message.natureworkshop.clippers_nothing").getString(), host.player.lastActionBar.getString());
        assertFalse(ClippedPlants.of(host.level).has(stone));
    }
}
