/*
 * Places bird perches and bat crevices through the player and checks the results: block states,
 * client-side block entity settings, item drops and where spawned mobs settle. It also covers what
 * the perch screen writes, how the server clamps packet values, and the quads and tints of the
 * branch and crevice models. A seated mob keeps its seat as a packed BlockPos in persistent data
 * under natureworkshop:perch_at, which at reads. Each test sets the host field before any helper
 * uses it. The helpers read block entities from the client level, so the sync from server to
 * client is checked too.
 */
package com.torlevik.natureworkshop.perch.client;

import static net.minecraft.world.InteractionHand.MAIN_HAND;
import static org.junit.jupiter.api.Assertions.*;

import com.torlevik.natureworkshop.perch.BranchBlock;
import com.torlevik.natureworkshop.perch.CreviceBlock;
import com.torlevik.natureworkshop.perch.PerchBlockEntity;
import com.torlevik.natureworkshop.perch.PerchEvents;
import com.torlevik.natureworkshop.perch.Perches;
import com.torlevik.natureworkshop.zoo.ZooPackets;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInHost;
import net.neoforged.neoforge.client.model.data.ModelData;
import net.neoforged.neoforge.network.PacketDistributor;

/** Perches and crevices placed by the player, the creatures that use them, the perch screen and the models. */
class PerchesTest {
    static final ResourceLocation PARROT = ResourceLocation.withDefaultNamespace("parrot");
    @TempDir
    Path dir;
    StandInHost host;

    /**
     * Puts count crevice items, or count perch items, in the main hand and replaces whatever was
     * there.
     */
    void give(boolean crevices, int count) {
        host.player.setItemInHand(MAIN_HAND, new ItemStack(crevices ? Perches.BAT_CREVICE_ITEM.get() : Perches.BIRD_PERCH_ITEM.get(), count));
    }

    /** Places a perch on (or a crevice under) a new block; the hand is empty after. */
    BlockPos place(BlockPos on, Block block, boolean crevice) {
        // The supporting block is set first. A crevice goes on its underside and a perch on its
        // top, which is the position returned.
        host.level.setBlock(on, block.defaultBlockState(), Block.UPDATE_ALL);
        give(crevice, 1);
        host.useItemOn(on, crevice ? Direction.DOWN : Direction.UP, MAIN_HAND);
        return crevice ? on.below() : on.above();
    }

    PerchBlockEntity client(BlockPos pos) {
        // Read from the client level, so every value checked has already been synced there.
        return (PerchBlockEntity) host.clientLevel().getBlockEntity(pos);
    }

    Mob spawn(EntityType<? extends Mob> type, double x, double z) {
        Mob mob = type.create(host.level);
        // Placed at y 66 and added without a mirror to the client.
        mob.setPos(x, 66, z);
        host.level.addFreshEntity(mob);
        return mob;
    }

    /** Each item lying in the world within 16 blocks of 0 64 0, as one entry a stack. */
    List<ItemStack> drops() {
        return host.level.getEntitiesOfClass(ItemEntity.class, new AABB(new BlockPos(0, 64, 0)).inflate(16)).stream().map(ItemEntity::getItem).toList();
    }

    static boolean at(Mob mob, BlockPos pos) {
        // getLong gives 0 for a missing key, which is also the packed value of 0 0 0. The contains
        // check stops an unseated mob from matching that position.
        return mob.getPersistentData().contains("natureworkshop:perch_at")
                && mob.getPersistentData().getLong("natureworkshop:perch_at") == pos.asLong();
    }

    @Test
    void branchesHangJoinTakeTheirBarkAndFallWithTheirSupport() {
        // The log sits at the origin, a is east of it, b is east of a and c is south of a.
        BlockPos log = new BlockPos(0, 64, 0), a = log.east(), b = a.east(), c = a.south();
        host = StandInHost.start(dir);
        host.level.setBlock(log, Blocks.SPRUCE_LOG.defaultBlockState(), Block.UPDATE_ALL);
        give(false, 8);
        // The first use hangs a from the log's east face. The next two hang b from a's east face
        // and c from a's south face.
        host.useItemOn(log, Direction.EAST, MAIN_HAND);
        host.useItemOn(a, Direction.EAST, MAIN_HAND);
        host.useItemOn(a, Direction.SOUTH, MAIN_HAND);
        var s = host.level.getBlockState(a);
        // a faces west toward the log it hangs from and is joined east and south to b and c.
        assertTrue(s.getValue(BranchBlock.FACING) == Direction.WEST && s.getValue(BranchBlock.EAST) && s.getValue(BranchBlock.SOUTH));
        assertEquals(Direction.NORTH, host.level.getBlockState(c).getValue(BranchBlock.FACING));
        // The first takes the log's bark and leaves; those hung from it copy its settings.
        assertEquals(Blocks.SPRUCE_LEAVES.defaultBlockState().setValue(LeavesBlock.PERSISTENT, true), client(a).leaves());
        // Bark is compared by ==, so b and c must hold the very state that a took from the log.
        assertTrue(client(b).bark() == Blocks.SPRUCE_LOG.defaultBlockState() && client(c).bark() == client(a).bark());
        host.breakBlock(log);
        // Breaking the log brings down the whole chain, and the client sees all three as air.
        for (BlockPos p : new BlockPos[] {a, b, c}) assertTrue(host.clientLevel().getBlockState(p).isAir());
        // Each fallen perch drops its item (its loot table); the log has no table here and drops nothing.
        assertEquals(3, drops().size());
        assertTrue(drops().stream().allMatch(d -> d.is(Perches.BIRD_PERCH_ITEM.get()) && d.getCount() == 1));
    }

    @Test
    void aCreviceSetsIntoTheCeilingForBatsAndNeverIntoTheFloor() {
        host = StandInHost.start(dir);
        // The roof is at y 70, so the crevice goes in at y 69.
        BlockPos roof = new BlockPos(0, 70, 0), crevice = place(roof, Blocks.STONE, true);
        assertInstanceOf(CreviceBlock.class, host.level.getBlockState(crevice).getBlock());
        assertEquals(Set.of(ResourceLocation.withDefaultNamespace("bat")), client(crevice).who());
        give(true, 1);
        BlockPos floor = new BlockPos(3, 63, 0);
        host.level.setBlock(floor, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        assertEquals(InteractionResult.FAIL, host.useItemOn(floor, Direction.UP, MAIN_HAND)); // no ceiling
        // The refused placement keeps the item in the hand.
        assertEquals(1, host.player.getMainHandItem().getCount());
        host.breakBlock(roof);
        assertTrue(host.level.getBlockState(crevice).isAir());
        // The fallen crevice drops its item, and so does one broken by a survival player; the stone, no table, nothing.
        assertEquals(1, drops().size());
        // Stone is set at the roof again, a new crevice is placed under it, and then that crevice
        // is broken by hand.
        host.breakBlock(place(roof, Blocks.STONE, true));
        assertEquals(2, drops().size());
        assertTrue(drops().stream().allMatch(d -> d.is(Perches.BAT_CREVICE_ITEM.get()) && d.getCount() == 1));
    }

    @Test
    void namedCreaturesInRangeTakeAFreePerchEachAndBatsTheCrevice() {
        host = StandInHost.start(dir);
        BlockPos west = place(new BlockPos(0, 64, 0), Blocks.OAK_LOG, false), east = place(new BlockPos(10, 64, 0), Blocks.OAK_LOG, false),
                crevice = place(new BlockPos(5, 70, 0), Blocks.STONE, true);
        // p1 and p2 start two blocks from the west and east perches, and the bat starts near the
        // crevice. p3, between the two perches, finds both taken. far starts 40 blocks out, and
        // hen is a chicken, which is not in a perch's kinds.
        Mob p1 = spawn(EntityType.PARROT, 2, 0), p2 = spawn(EntityType.PARROT, 8, 0), p3 = spawn(EntityType.PARROT, 5, 3),
                far = spawn(EntityType.PARROT, 40, 0), hen = spawn(EntityType.CHICKEN, 9, 1), bat = spawn(EntityType.BAT, 5, 2);
        host.tick(80);
        assertTrue(at(p1, west) && at(p2, east) && at(bat, crevice));
        // Seen on the client, the parrot sits at the centre of the perch block, SEAT above its
        // base at y 65.
        assertTrue(host.twin(p1).position().distanceToSqr(new Vec3(0.5, 65 + BranchBlock.SEAT, 0.5)) < 1e-4);
        // The bat hangs with the top of its box level with the roof at y 70.
        assertEquals(70, bat.getY() + bat.getBbHeight(), 0.01);
        // Both perches are taken; one is out of range; one is not named.
        for (Mob m : new Mob[] {p3, far, hen}) assertFalse(m.getPersistentData().contains("natureworkshop:perch_at"));
    }

    @Test
    void aStayEndsInRestOrNeverAndABrokenPerchSendsThemAway() {
        host = StandInHost.start(dir);
        BlockPos seat = place(new BlockPos(0, 64, 0), Blocks.OAK_LOG, false);
        // Sets range 16 and both stay bounds to 5, and then a rest of 10, matching the 5 s stay
        // and 10 s rest below.
        PerchEvents.apply(host.player, seat, Set.of(PARROT), 16, 5, 5);
        PerchEvents.rest(host.player, seat, 10);
        Mob bird = spawn(EntityType.PARROT, 3, 0);
        // Seated by 40 ticks, gone after its 5 s stay, resting 10 s, then back.
        for (int ticks : new int[] {40, 100, 150, 80}) {
            host.tick(ticks);
            // Ticks add up to 40, 140, 290 and 370. The bird is seated at 40, away at 140 and 290,
            // and seated again at 370.
            assertEquals(ticks != 100 && ticks != 150, at(bird, seat));
        }
        // A FOREVER stay with no rest, checked after 1300 ticks.
        PerchEvents.apply(host.player, seat, Set.of(PARROT), 16, PerchBlockEntity.FOREVER, 0);
        host.tick(1300);
        assertTrue(at(bird, seat)); // a stay without end
        host.breakBlock(seat);
        host.tick();
        assertFalse(at(bird, seat));
        assertTrue(drops().size() == 1 && drops().get(0).is(Perches.BIRD_PERCH_ITEM.get())); // a survival break drops the perch
    }

    /** Clicks a row of the open screen (14 pixels each from 24 down), on its lowering or raising half. */
    void click(int row, boolean up) {
        // The right half at x 200 raises and the left half at x 20 lowers. The row's centre is 24
        // + 14 * row + 7, so row 2 is clicked at y 59.
        assertTrue(((PerchScreen) host.client.screen).clicked(up ? 200 : 20, 24 + 14 * row + 7, 0));
    }

    @Test
    void aBareHandOpensTheScreenWhichSetsKindsRangeStayRestLeavesAndShoos() {
        host = StandInHost.start(dir);
        BlockPos pos = place(new BlockPos(0, 64, 0), Blocks.OAK_LOG, false);
        Mob bird = spawn(EntityType.PARROT, 2, 0);
        host.tick(40);
        assertTrue(at(bird, pos));

        host.useItemOn(pos, Direction.UP, MAIN_HAND);
        // Range goes up twice and the stay maximum once.
        for (int row : new int[] {PerchScreen.RANGE, PerchScreen.RANGE, PerchScreen.STAY_MAX}) click(row, true);
        click(PerchScreen.STAY_MIN, false);
        click(PerchScreen.REST, false);
        click(PerchScreen.LEAVES, true);
        // Turning the leaves off clears them on the client block entity.
        assertNull(client(pos).leaves());
        click(PerchScreen.SHOO, true);
        // Shoo unseats the bird at once and reports how many mobs it sent away.
        assertFalse(at(bird, pos));
        assertEquals("Shooed 1", host.player.lastActionBar.getString());
        click(PerchScreen.KINDS, true); // the parrot, chosen, comes first
        // The second kinds row is an unchosen kind, so the set ends with one kind that is not the
        // parrot.
        click(PerchScreen.KINDS + 1, true);
        click(PerchScreen.DONE, true);

        assertNull(host.client.screen);
        PerchBlockEntity be = client(pos);
        assertTrue(be.who().size() == 1 && !be.who().contains(PARROT));
        // Together these checks show what the screen's clicks produced once they were sent and
        // synced.
        assertEquals(List.of(18, 55, 185, 25), List.of(be.range(), be.stayMin(), be.stayMax(), be.rest()));
        assertEquals("Perch set: 1 kinds within 18 blocks", host.player.lastActionBar.getString());
    }

    @Test
    void theServerClampsWhatPacketsAskDropsUnknownKindsAndFindsLeaves() {
        host = StandInHost.start(dir);
        BlockPos pos = place(new BlockPos(0, 64, 0), Blocks.STONE, false);
        // Of the three kinds, only minecraft:parrot survives: nope:thing is unregistered, and Bad
        // Id is not a valid id. The range of 99 comes back as 48, and the stay bounds of 100 and
        // 50 come back as 100 and 100.
        PacketDistributor.sendToServer(new ZooPackets.SetPerch(pos, List.of("minecraft:parrot", "nope:thing", "Bad Id"), 99, 100, 50));
        CompoundTag edit = new CompoundTag();
        edit.putLong("Pos", pos.asLong());
        edit.putInt("Rest", 900);
        edit.putBoolean("On", true);
        // One tag is reused for both edits with only Kind changed, so each edit carries Pos, Rest
        // and On. The rest of 900 comes back as 600.
        for (String kind : new String[] {"perch_rest", "perch_leaves"}) {
            edit.putString("Kind", kind);
            PacketDistributor.sendToServer(new ZooPackets.KeeperEdit(edit));
        }
        PerchBlockEntity be = client(pos);
        assertEquals(List.of(PARROT), List.copyOf(be.who()));
        assertEquals(List.of(48, 100, 100, 600), List.of(be.range(), be.stayMin(), be.stayMax(), be.rest()));
        // Stone has no leaves of its own, so the leaves turned on are oak's.
        assertEquals(Blocks.OAK_LEAVES, be.leaves().getBlock());
    }

    List<BakedQuad> quads(BlockPos pos, Class<?> model) {
        var state = host.clientLevel().getBlockState(pos);
        var baked = host.client.getBlockRenderer().getBlockModel(state);
        assertInstanceOf(model, baked);
        // A null side asks only for the quads that are never culled.
        return baked.getQuads(state, null, RandomSource.create(), baked.getModelData(host.clientLevel(), pos, state, ModelData.EMPTY), null);
    }

    @Test
    void perchesAreDrawnInTheirBarkAndLeavesAndCrevicesInTheCeilingAboveThem() {
        host = StandInHost.start(dir);
        BlockPos perch = place(new BlockPos(0, 64, 0), Blocks.SPRUCE_LOG, false);
        BlockPos crevice = place(new BlockPos(5, 70, 0), Blocks.BIRCH_LEAVES, true);
        List<BakedQuad> branch = quads(perch, BranchModel.class);
        // The branch is textured with the spruce log's sprite it took from its support.
        assertTrue(branch.stream().anyMatch(q -> q.getSprite().name.getPath().equals("block/spruce_log")));
        assertTrue(branch.stream().anyMatch(q -> q.getTintIndex() == BranchModel.LEAF_TINT));
        // Every crevice quad uses the birch leaves sprite of the block it is set into, with the
        // host tint.
        assertTrue(quads(crevice, CreviceModel.class).stream().allMatch(q -> q.getTintIndex() == CreviceModel.HOST_TINT
                && q.getSprite().name.getPath().equals("block/birch_leaves")));
        var colours = host.client.getBlockColors();
        // Colour of plain spruce leaves with no level or position. A value of -1 would mean no
        // tint.
        int foliage = colours.getColor(Blocks.SPRUCE_LEAVES.defaultBlockState(), null, null, 0);
        assertNotEquals(-1, foliage);
        // The perch's leaf tint and the crevice's host tint must both resolve to that same colour.
        for (BlockPos p : new BlockPos[] {perch, crevice})
            assertEquals(foliage, colours.getColor(host.clientLevel().getBlockState(p), host.clientLevel(), p, p == perch ? BranchModel.LEAF_TINT : CreviceModel.HOST_TINT));
    }
}
