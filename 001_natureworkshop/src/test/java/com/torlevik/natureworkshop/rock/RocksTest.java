package com.torlevik.natureworkshop.rock;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.neoforged.fml.loading.StandInHost;

/** Rockwork: rocks placed, sampled, turned, picked up and broken one at a time. */
class RocksTest {
    @TempDir
    Path dir;
    StandInHost host;
    final BlockPos space = new BlockPos(0, 64, 0);

    /** A floor under space and walls on its west and east, and a stack of rocks in hand. */
    void start(int rocks, int size) {
        host = StandInHost.start(dir);
        for (BlockPos p : new BlockPos[] {space.below(), space.west(), space.east()}) host.level.setBlock(p, Blocks.STONE.defaultBlockState(), 3);
        host.level.setBlock(space.north(), Blocks.GRANITE.defaultBlockState(), 3);
        ItemStack bag = new ItemStack(Rocks.ROCK_ITEM.get(), rocks);
        RockItem.set(bag, "minecraft:stone", size, 0);
        host.player.setItemInHand(InteractionHand.MAIN_HAND, bag);
    }

    RockBlockEntity rocks() {
        return (RockBlockEntity) host.level.getBlockEntity(space);
    }

    InteractionResult use(BlockPos pos, Direction face) {
        return host.useItemOn(pos, face, InteractionHand.MAIN_HAND);
    }

    List<ItemStack> drops() {
        return host.level.getEntitiesOfClass(ItemEntity.class, new AABB(space).inflate(2)).stream().map(ItemEntity::getItem).toList();
    }

    @Test
    void rocksArePlacedSampledTurnedPickedUpAndBrokenOneAtATime() {
        start(3, 10);
        host.player.setShiftKeyDown(true);
        use(space.north(), Direction.SOUTH);
        host.player.setShiftKeyDown(false);
        assertEquals("minecraft:granite", RockItem.stone(host.player.getMainHandItem()));
        use(space.below(), Direction.UP);
        use(space.west(), Direction.EAST);
        use(space.east(), Direction.WEST); // the last of the stack
        assertTrue(host.player.getMainHandItem().isEmpty());
        Level.PlayedSound placed = host.level.sounds.get(host.level.sounds.size() - 1);
        assertEquals(SoundEvents.STONE_PLACE, placed.sound());
        assertEquals(1.0f + 6 * 0.03f, placed.pitch(), 1e-4); // size 10's pitch, not the default size's
        List<RockShapes.Rock> placedRocks = rocks().rocks();
        assertEquals(List.of(8f, 1f, 15f), placedRocks.stream().map(RockShapes.Rock::x).toList());
        assertTrue(placedRocks.stream().allMatch(r -> r.size() == 10 && r.stone().equals("minecraft:granite")));
        assertEquals(3, ((RockBlockEntity) host.clientLevel().getBlockEntity(space)).rocks().size());

        // A bare hand turns the rock under the top face's centre; sneaking bags it.
        float yaw = rocks().rocks().get(0).yaw();
        use(space, Direction.UP);
        assertEquals(yaw + 45f, rocks().rocks().get(0).yaw(), 1e-4);
        host.player.setShiftKeyDown(true);
        use(space, Direction.UP);
        host.player.setShiftKeyDown(false);
        assertEquals(List.of(1f, 15f), rocks().rocks().stream().map(RockShapes.Rock::x).toList());
        assertEquals(1, drops().size());

        // Breaking takes the rock looked at and leaves the rest; the last one takes the block.
        host.player.moveTo(15 / 16.0, 66, 0.5, 0, 90);
        assertFalse(host.breakBlock(space));
        assertEquals(List.of(1f), rocks().rocks().stream().map(RockShapes.Rock::x).toList());
        assertTrue(host.breakBlock(space));
        assertTrue(host.level.getBlockState(space).isAir());
        assertTrue(host.clientLevel().getBlockState(space).isAir());
        assertEquals(3, drops().size());
        assertTrue(drops().stream().allMatch(s -> RockItem.size(s) == 10 && RockItem.stone(s).equals("minecraft:granite")));
    }

    @Test
    void rocksAreRefusedWithNothingBelowPastTwelveOrSampledFromNonStone() {
        start(20, 3);
        BlockPos ledge = new BlockPos(5, 66, 0);
        host.level.setBlock(ledge, Blocks.STONE.defaultBlockState(), 3);
        assertEquals(InteractionResult.FAIL, use(ledge, Direction.EAST)); // air below the space beside it
        assertTrue(host.level.getBlockState(ledge.east()).isAir());
        for (int i = 0; i < RockBlockEntity.MAX; i++) assertEquals(InteractionResult.CONSUME, use(space.below(), Direction.UP));
        assertEquals(InteractionResult.FAIL, use(space.below(), Direction.UP));
        assertEquals(RockBlockEntity.MAX, rocks().rocks().size());
        assertEquals(20 - RockBlockEntity.MAX, host.player.getMainHandItem().getCount());
        host.player.setShiftKeyDown(true);
        assertEquals(InteractionResult.FAIL, use(space, Direction.UP)); // rockwork is no stone
        assertEquals("minecraft:stone", RockItem.stone(host.player.getMainHandItem()));
    }
}
