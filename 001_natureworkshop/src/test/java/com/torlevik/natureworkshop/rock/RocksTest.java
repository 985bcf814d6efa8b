package com.torlevik.natureworkshop.rock;

import static net.minecraft.world.InteractionHand.MAIN_HAND;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.neoforged.fml.loading.StandInHost;

/** Rockwork: rocks placed, sampled, turned, picked up and broken one at a time. */
class RocksTest {
    @TempDir
    Path dir;
    StandInHost host;
    final BlockPos space = new BlockPos(0, 64, 0);

    /** A floor under space, walls west and east of it, granite north, and rocks of a size in hand. */
    void start(int rocks, int size) {
        host = StandInHost.start(dir);
        for (BlockPos p : new BlockPos[] {space.below(), space.west(), space.east()}) host.level.setBlock(p, Blocks.STONE.defaultBlockState(), 3);
        host.level.setBlock(space.north(), Blocks.GRANITE.defaultBlockState(), 3);
        ItemStack bag = new ItemStack(Rocks.ROCK_ITEM.get(), rocks);
        RockItem.set(bag, "minecraft:stone", size, 0);
        host.player.setItemInHand(MAIN_HAND, bag);
    }

    InteractionResult use(BlockPos pos, Direction face, boolean sneak) {
        host.player.setShiftKeyDown(sneak);
        return host.useItemOn(pos, face, MAIN_HAND);
    }

    List<Float> xs() {
        return ((RockBlockEntity) host.level.getBlockEntity(space)).rocks().stream().map(RockShapes.Rock::x).toList();
    }

    @Test
    void rocksArePlacedSampledTurnedPickedUpAndBrokenOneAtATime() {
        start(3, 10);
        use(space.north(), Direction.SOUTH, true);
        use(space.below(), Direction.UP, false);
        use(space.west(), Direction.EAST, false);
        use(space.east(), Direction.WEST, false); // the last of the stack
        assertTrue(host.player.getMainHandItem().isEmpty());
        // The last rock sounds as its size 10, not as the emptied stack's default size.
        assertEquals(1.0f + 6 * 0.03f, host.level.sounds.get(host.level.sounds.size() - 1).pitch(), 1e-4);
        assertEquals(List.of(8f, 1f, 15f), xs());
        RockBlockEntity seen = (RockBlockEntity) host.clientLevel().getBlockEntity(space);
        assertTrue(seen.rocks().stream().allMatch(r -> r.size() == 10 && r.stone().equals("minecraft:granite")));

        // A bare hand turns the rock under the top face's centre; sneaking bags it.
        float yaw = seen.rocks().get(0).yaw();
        use(space, Direction.UP, false);
        assertEquals(yaw + 45f, seen.rocks().get(0).yaw(), 1e-4);
        use(space, Direction.UP, true);
        assertEquals(List.of(1f, 15f), xs());

        // Breaking takes the rock looked at and leaves the rest; the last one takes the block.
        host.player.moveTo(15 / 16.0, 66, 0.5, 0, 90);
        assertFalse(host.breakBlock(space));
        assertEquals(List.of(1f), xs());
        assertTrue(host.breakBlock(space));
        assertTrue(host.clientLevel().getBlockState(space).isAir());
        List<ItemStack> drops = host.level.getEntitiesOfClass(ItemEntity.class, new AABB(space).inflate(2)).stream().map(ItemEntity::getItem).toList();
        assertEquals(3, drops.size());
        assertTrue(drops.stream().allMatch(s -> RockItem.size(s) == 10 && RockItem.stone(s).equals("minecraft:granite")));
    }

    @Test
    void rocksAreRefusedWithNothingBelowPastTwelveOrSampledFromNonStone() {
        start(20, 3);
        BlockPos ledge = new BlockPos(5, 66, 0);
        host.level.setBlock(ledge, Blocks.STONE.defaultBlockState(), 3);
        assertEquals(InteractionResult.FAIL, use(ledge, Direction.EAST, false)); // air below the space beside it
        for (int i = 0; i < RockBlockEntity.MAX; i++) assertEquals(InteractionResult.CONSUME, use(space.below(), Direction.UP, false));
        assertEquals(InteractionResult.FAIL, use(space.below(), Direction.UP, false));
        assertEquals(20 - RockBlockEntity.MAX, host.player.getMainHandItem().getCount());
        assertEquals(InteractionResult.FAIL, use(space, Direction.UP, true)); // rockwork is no stone
        assertEquals("minecraft:stone", RockItem.stone(host.player.getMainHandItem()));
    }
}
