package com.torlevik.natureworkshop.perch;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInHost;

/** Bird perches and bat crevices placed by the player, and the creatures that come to them. */
class PerchesTest {
    static final ResourceLocation PARROT = ResourceLocation.withDefaultNamespace("parrot");
    @TempDir
    Path dir;
    StandInHost host;

    StandInHost start() {
        host = StandInHost.start(dir);
        host.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Perches.BIRD_PERCH_ITEM.get(), 16));
        return host;
    }

    PerchBlockEntity perch(BlockPos pos) {
        return (PerchBlockEntity) host.level.getBlockEntity(pos);
    }

    <T extends Mob> T spawn(EntityType<T> type, double x, double y, double z) {
        T mob = type.create(host.level);
        mob.moveTo(x, y, z, 0, 0);
        host.level.addFreshEntity(mob);
        return mob;
    }

    static boolean at(Mob mob, BlockPos pos) {
        return mob.getPersistentData().getLong("natureworkshop:perch_at") == pos.asLong()
                && mob.getPersistentData().contains("natureworkshop:perch_at");
    }

    @Test
    void branchesHangJoinTakeTheirBarkAndFallWithTheirSupport() {
        start();
        BlockPos log = new BlockPos(0, 64, 0), a = log.east(), b = a.east(), c = a.south();
        host.level.setBlock(log, Blocks.SPRUCE_LOG.defaultBlockState(), 3);
        host.useItemOn(log, Direction.EAST, InteractionHand.MAIN_HAND);
        host.useItemOn(a, Direction.EAST, InteractionHand.MAIN_HAND);
        host.useItemOn(a, Direction.SOUTH, InteractionHand.MAIN_HAND);
        assertEquals(Direction.WEST, host.level.getBlockState(a).getValue(BranchBlock.FACING));
        assertEquals(Direction.NORTH, host.level.getBlockState(c).getValue(BranchBlock.FACING));
        assertTrue(host.level.getBlockState(a).getValue(BranchBlock.EAST) && host.level.getBlockState(a).getValue(BranchBlock.SOUTH));
        assertTrue(BranchBlock.reaches(host.level.getBlockState(b), Direction.WEST));
        // The first takes the log's bark and leaves; those hung from it copy its settings.
        assertEquals(Blocks.SPRUCE_LOG.defaultBlockState(), perch(a).bark());
        assertEquals(Blocks.SPRUCE_LEAVES.defaultBlockState().setValue(LeavesBlock.PERSISTENT, true), perch(a).leaves());
        assertEquals(Blocks.SPRUCE_LOG.defaultBlockState(), perch(b).bark());
        assertEquals(Blocks.SPRUCE_LOG.defaultBlockState(), ((PerchBlockEntity) host.clientLevel().getBlockEntity(c)).bark());
        assertEquals(3, PerchSpots.in(host.level).size());
        assertEquals(13, host.player.getMainHandItem().getCount());

        host.breakBlock(log);
        for (BlockPos p : new BlockPos[] {a, b, c}) {
            assertTrue(host.level.getBlockState(p).isAir());
            assertTrue(host.clientLevel().getBlockState(p).isAir());
        }
        assertTrue(PerchSpots.in(host.level).isEmpty());
    }

    @Test
    void aCreviceSetsIntoTheCeilingForBatsAndNeverIntoTheFloor() {
        start();
        host.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Perches.BAT_CREVICE_ITEM.get(), 2));
        BlockPos roof = new BlockPos(0, 70, 0), floor = new BlockPos(3, 63, 0);
        host.level.setBlock(roof, Blocks.STONE.defaultBlockState(), 3);
        host.level.setBlock(floor, Blocks.STONE.defaultBlockState(), 3);
        assertEquals(InteractionResult.FAIL, host.useItemOn(floor, Direction.UP, InteractionHand.MAIN_HAND));
        assertTrue(host.level.getBlockState(floor.above()).isAir());
        host.useItemOn(roof, Direction.DOWN, InteractionHand.MAIN_HAND);
        assertInstanceOf(CreviceBlock.class, host.level.getBlockState(roof.below()).getBlock());
        assertTrue(perch(roof.below()).forBats());
        assertEquals(Set.of(ResourceLocation.withDefaultNamespace("bat")), perch(roof.below()).who());
        assertEquals(1, host.player.getMainHandItem().getCount());
        host.breakBlock(roof);
        assertTrue(host.level.getBlockState(roof.below()).isAir());
    }

    @Test
    void namedCreaturesInRangeTakeAFreePerchEachAndBatsTheCrevice() {
        start();
        BlockPos west = new BlockPos(0, 64, 0), east = new BlockPos(10, 64, 0), roof = new BlockPos(5, 70, 0);
        for (BlockPos p : new BlockPos[] {west, east, roof}) host.level.setBlock(p, Blocks.OAK_LOG.defaultBlockState(), 3);
        host.useItemOn(west, Direction.UP, InteractionHand.MAIN_HAND);
        host.useItemOn(east, Direction.UP, InteractionHand.MAIN_HAND);
        host.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Perches.BAT_CREVICE_ITEM.get()));
        host.useItemOn(roof, Direction.DOWN, InteractionHand.MAIN_HAND);
        Mob p1 = spawn(EntityType.PARROT, 2, 66, 0), p2 = spawn(EntityType.PARROT, 8, 66, 0),
                p3 = spawn(EntityType.PARROT, 5, 66, 3), far = spawn(EntityType.PARROT, 40, 66, 0),
                hen = spawn(EntityType.CHICKEN, 9, 65, 1), bat = spawn(EntityType.BAT, 5, 66, 2);
        host.tick(80);
        assertTrue(at(p1, west.above()) && at(p2, east.above()));
        assertTrue(p1.position().distanceToSqr(new Vec3(0.5, 65 + BranchBlock.SEAT, 0.5)) < 1e-4);
        assertTrue(p2.position().distanceToSqr(host.twin(p2).position()) < 1e-9);
        assertFalse(p3.getPersistentData().contains("natureworkshop:perch_at")); // both perches taken
        assertFalse(far.getPersistentData().contains("natureworkshop:perch_at")); // out of range
        assertFalse(hen.getPersistentData().contains("natureworkshop:perch_at")); // not named
        assertTrue(at(bat, roof.below()));
        assertEquals(roof.below().getY() + 1.0, bat.getY() + bat.getBbHeight(), 0.01);
    }

    @Test
    void aStayEndsInRestAndShooOrAChangedPerchSendsThemAway() {
        start();
        BlockPos log = new BlockPos(0, 64, 0), seat = log.above();
        host.level.setBlock(log, Blocks.OAK_LOG.defaultBlockState(), 3);
        host.useItemOn(log, Direction.UP, InteractionHand.MAIN_HAND);
        PerchEvents.apply(host.player, seat, Set.of(PARROT), 16, 5, 5);
        PerchEvents.rest(host.player, seat, 10);
        Mob bird = spawn(EntityType.PARROT, 3, 65, 0);
        host.tick(40);
        assertTrue(at(bird, seat));
        host.tick(100); // a five second stay
        assertFalse(at(bird, seat));
        host.tick(150); // then ten seconds of rest
        assertFalse(at(bird, seat));
        host.tick(80);
        assertTrue(at(bird, seat));
        PerchEvents.shoo(host.player, seat);
        assertFalse(at(bird, seat));
        assertEquals("Shooed 1", host.player.lastActionBar.getString());

        PerchEvents.rest(host.player, seat, 0);
        PerchEvents.apply(host.player, seat, Set.of(PARROT), 16, PerchBlockEntity.FOREVER, PerchBlockEntity.FOREVER);
        host.tick(1300);
        assertTrue(at(bird, seat)); // a stay without end
        PerchEvents.apply(host.player, seat, Set.of(), 16, 5, 5);
        host.tick();
        assertFalse(at(bird, seat));
        PerchEvents.apply(host.player, seat, Set.of(PARROT), 16, 5, 5);
        host.tick(40);
        assertTrue(at(bird, seat));
        host.breakBlock(seat);
        host.tick();
        assertFalse(at(bird, seat));
    }
}
