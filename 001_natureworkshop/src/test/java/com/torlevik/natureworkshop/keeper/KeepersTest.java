/*
 * Drives the wing clippers, vet clipboard, invisible fence and net gun through the host as a
 * player would. Each test holds a tool, interacts with spawned mobs and clicks pixel positions on
 * the screens they open. It then ticks the world and checks mob positions and the tools' static
 * queries. The host field is set by start and read by spawn, hold and floor, so start must run
 * first in every test. Clicks use a fixed origin for each screen, so a widget moved in a screen's
 * layout changes these coordinates.
 */
package com.torlevik.natureworkshop.keeper;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.vertex.PoseStack;
import com.torlevik.natureworkshop.keeper.client.BreedingChartScreen;
import com.torlevik.natureworkshop.keeper.client.FenceScreen;
import com.torlevik.natureworkshop.keeper.client.KeeperClient;
import com.torlevik.natureworkshop.keeper.client.WingClipperScreen;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.loading.StandInHost;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The four keeper tools, each driven from the loaded game as the player uses it. */
class KeepersTest {
	@TempDir
	Path dir;

	private static final InteractionHand MAIN = InteractionHand.MAIN_HAND;
	/**
	 * Null until start runs; spawn, hold and floor all read it.
	 */
	private StandInHost host;

	private StandInHost start() {
		host = StandInHost.start(dir);
		// Every spawn and floor position below is chosen relative to this spot, where the player
		// faces +z.
		host.player.moveTo(0.5, 64, 0.5, 0, 0);
		return host;
	}

	private <M extends Mob> M spawn(EntityType<M> type, double x, double z) {
		M mob = type.create(host.level);
		mob.moveTo(x, 64, z, 0, 0);
		host.level.addFreshEntity(mob);
		// Mirrors the new mob to the client side before it is returned.
		host.mirror();
		return mob;
	}

	private void hold(Item item) {
		host.player.setItemInHand(MAIN, new ItemStack(item));
	}

	/** Clicks the open screen at a point of its own pixels, the screen set at origin (ox, oy) at scale 1. */
	private static void click(int ox, int oy, int x, int y) {
		// The point is the origin plus the widget's offset. A click that no widget handles returns
		// false, which fails the test.
		assertTrue(Minecraft.getInstance().screen.mouseClicked(ox + x, oy + y, 0));
	}

	/** Clip chart of a 220 x 160 screen: the arrows at (160, 30) and (160, 70), the stamp, the file tab. */
	private static void clipChart(int ups, boolean flip) {
		assertInstanceOf(WingClipperScreen.class, Minecraft.getInstance().screen);
		// A positive ups clicks the up arrow at (160, 30) that many times, and a negative one
		// clicks the down arrow at (160, 70). For example, -2 clicks down twice.
		for (int i = 0; i < Math.abs(ups); i++) click(104, 40, 160, ups > 0 ? 30 : 70);
		if (flip) click(104, 40, 160, 106);
		// The file tab at (160, 136) applies the chart and closes the screen, which the null check
		// confirms.
		click(104, 40, 160, 136);
		assertNull(Minecraft.getInstance().screen);
	}

	@Test
	void wingClippersSetACeilingTheMobKeepsAndFreeIt() {
		start();
		hold(Keepers.WING_CLIPPERS.get());
		Mob low = spawn(EntityType.PARROT, 3, 3), high = spawn(EntityType.PARROT, -3, 3);
		host.interact(low, MAIN);
		clipChart(-2, false); // suggested 72, two down: clipped at 70
		host.interact(high, MAIN);
		// One click up from the same suggestion gives 73.
		clipChart(1, false);
		assertEquals(70, Clipping.limit(low));
		assertEquals(73, Clipping.limit(high));
		host.interact(high, MAIN);
		clipChart(0, true); // the stamp frees it again
		assertNull(Clipping.limit(high));
		// Both are sent toward y 90. The clipped one must stay under 71, one above its ceiling of
		// 70, on every one of 200 ticks. The freed one must pass 85.
		low.getNavigation().moveTo(3, 90, 9, 1.0);
		high.getNavigation().moveTo(-3, 90, 9, 1.0);
		for (int i = 0; i < 200; i++) {
			host.tick();
			assertTrue(low.getY() < 71, "over its ceiling at " + low.getY());
		}
		assertTrue(high.getY() > 85, "the freed parrot climbs");
	}

	@Test
	void vetClipboardHoldsTheAnimalAndItsChartSetsBreedingAndLaying() {
		start();
		hold(Keepers.VET_CLIPBOARD.get());
		Chicken hen = spawn(EntityType.CHICKEN, 2, 2), other = spawn(EntityType.CHICKEN, -2, 2);
		host.interact(hen, MAIN);
		BreedingChartScreen chart = assertInstanceOf(BreedingChartScreen.class, Minecraft.getInstance().screen);
		hen.getNavigation().moveTo(2, 64, 10, 1.0);
		other.getNavigation().moveTo(-2, 64, 10, 1.0);
		// After 20 ticks the held hen is still below z 3, while the free one has walked past z 5.
		host.tick(20);
		assertTrue(hen.getZ() < 3, "held while the chart is open: one step, then stopped");
		assertTrue(other.getZ() > 5);
		// Clears both switches and then presses done, as the chart's own buttons would.
		chart.debugSet(false, false);
		chart.debugDone();
		assertNull(Minecraft.getInstance().screen);
		assertFalse(Breeding.breeds(hen));
		assertFalse(Breeding.lays(hen));
		assertTrue(Breeding.breeds(other));
		hen.getNavigation().moveTo(2, 64, 10, 1.0);
		host.tick(20);
		assertTrue(hen.getZ() > 5, "let go once the chart closed");

		// Fed, the hen that may not breed cools off; the other stays in love.
		host.player.setItemInHand(MAIN, new ItemStack(Items.WHEAT_SEEDS, 4));
		host.interact(hen, MAIN);
		host.interact(other, MAIN);
		assertFalse(hen.isInLove());
		assertTrue(other.isInLove());
		// Put in love some other way, the pair's baby is cancelled and both cool off.
		hen.setInLove(host.player);
		host.tick();
		// Still exactly two chickens within 32 blocks, so no baby was born.
		assertEquals(2, host.level.getEntitiesOfClass(Chicken.class, host.player.getBoundingBox().inflate(32)).size());
		assertFalse(other.isInLove());
		// An egg laid beside the hen is cancelled; one laid beside the other is kept.
		ItemEntity kept = other.spawnAtLocation(new ItemStack(Items.EGG));
		hen.spawnAtLocation(new ItemStack(Items.EGG));
		// Comparing with a one-element list means any extra item entity, including the hen's egg,
		// fails the test.
		assertEquals(java.util.List.of(kept), host.level.getEntitiesOfClass(ItemEntity.class, host.player.getBoundingBox().inflate(32)));
	}

	/** A stone floor at y 63 under the columns from (x0, z0) to (x1, z1). */
	private void floor(int x0, int z0, int x1, int z1) {
		// Both bounds are inclusive, so floor(-4, -4, 16, 4) lays 21 x 9 stones.
		for (int x = x0; x <= x1; x++) for (int z = z0; z <= z1; z++)
			host.level.setBlock(new BlockPos(x, 63, z), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
	}

	@Test
	void invisibleFencePaintsTiesAndKeepsAnimalsInsideThroughItsScreen() {
		start();
		// Both painted areas fall on stone.
		floor(-4, -4, 16, 4);
		hold(Keepers.INVISIBLE_FENCE.get());
		host.useItem(MAIN);
		FenceScreen screen = assertInstanceOf(FenceScreen.class, Minecraft.getInstance().screen);
		click(64, 18, 135, 185); // the 5x5 brush
		// Each use paints a 5 x 5 square centred on the clicked column. The pen covers x -2 to 2,
		// and the yard at x 12 covers x 10 to 14, so a gap of 7 columns keeps them apart as two
		// enclosures.
		host.useItemOn(new BlockPos(0, 63, 0), Direction.UP, MAIN);
		host.useItemOn(new BlockPos(12, 63, 0), Direction.UP, MAIN);
		Enclosures all = Enclosures.get(host.level);
		Enclosures.Enclosure pen = all.at(0.5, 0.5), yard = all.at(12.5, 0.5);
		assertEquals(25, pen.ground().size());
		assertNotSame(pen, yard);
		host.player.setShiftKeyDown(true); // sneaking erases
		// The erase square centred at (14, 2) covers x 12 to 16 and z 0 to 4. It overlaps the yard
		// in 3 x 3 = 9 columns, leaving 25 - 9 = 16.
		host.useItemOn(new BlockPos(14, 63, 2), Direction.UP, MAIN);
		host.player.setShiftKeyDown(false);
		assertEquals(16, yard.ground().size());
		host.renderFrame();
		assertFalse(host.client.renderBuffers().bufferSource().drawn.isEmpty(), "the overlay is drawn");

		// Pigs a and b stand inside the pen's columns, and c stands in the yard.
		Mob a = spawn(EntityType.PIG, 1.5, 1.5), b = spawn(EntityType.PIG, -1.5, 0.5), c = spawn(EntityType.PIG, 12.5, 0.5);
		host.interact(a, MAIN); // tied by hand
		assertEquals(pen.id(), Enclosures.tiedTo(a));
		// Using the tool again with its screen open must update that same screen instead of
		// opening a new one.
		host.useItem(MAIN);
		assertSame(screen, Minecraft.getInstance().screen, "refreshed in place");
		click(64, 18, 20, 30); // the first area, the pen
		// Tie all ties every mob standing in the selected pen, so b is tied but c in the yard
		// stays untied.
		click(64, 18, 140, 65); // tie all
		assertEquals(pen.id(), Enclosures.tiedTo(b));
		assertEquals(0, Enclosures.tiedTo(c));
		click(64, 18, 150, 30); // its name: type and keep it
		"Pen".chars().forEach(ch -> screen.charTyped((char) ch, 0));
		// The key press confirms the typed name, which the server then holds under the pen's id.
		screen.keyPressed(257, 0, 0);
		assertEquals("Pen", all.name(pen.id()));
		click(64, 18, 280, 98); // untie the first tied animal
		// Exactly one of the two pen pigs stays tied, whichever the list showed first.
		assertEquals(1, (Enclosures.tiedTo(a) > 0 ? 1 : 0) + (Enclosures.tiedTo(b) > 0 ? 1 : 0));
		Mob tied = Enclosures.tiedTo(a) > 0 ? a : b;
		click(64, 18, 20, 45); // the yard: delete asks once, then goes
		click(64, 18, 220, 65);
		assertNotNull(all.get(yard.id()));
		click(64, 18, 220, 65);
		assertNull(all.get(yard.id()));

		// The tied pig is sent to z 12, far outside the pen. After 100 ticks it must still be
		// inside, while c, never tied, gets past z 8.
		tied.getNavigation().moveTo(tied.getX(), 64, 12, 1.0);
		c.getNavigation().moveTo(12.5, 64, 12, 1.0);
		host.tick(100);
		assertTrue(pen.contains(tied.getX(), tied.getZ()), "the tied pig stays in its pen");
		assertTrue(c.getZ() > 8, "the untied one walks off");
	}

	@Test
	void fencePaintTakesAtMost1024ColumnsWithin64Blocks() {
		start();
		floor(-17, -17, 16, 16);
		floor(70, 0, 70, 0);
		hold(Keepers.INVISIBLE_FENCE.get());
		// One slot for the far column, then a 34 x 34 square of 1156 columns.
		long[] cols = new long[1 + 34 * 34];
		cols[0] = Enclosures.col(70, 0); // too far: left out
		// i % 34 - 17 runs x from -17 to 16, and i / 34 - 17 runs z the same way. For example, i =
		// 35 gives (-16, -16).
		for (int i = 0; i < 34 * 34; i++) cols[i + 1] = Enclosures.col(i % 34 - 17, i / 34 - 17);
		CompoundTag edit = new CompoundTag();
		edit.putString("Kind", "fence");
		edit.putString("Op", "paint");
		edit.putLongArray("Cols", cols);
		// Sent as the client would send it, so the server applies its own limits to the edit.
		KeeperClient.send(edit);
		Enclosures all = Enclosures.get(host.level);
		assertEquals(1, all.all().size());
		// Of the 1156 columns in range, 1024 are kept in one enclosure, and the column at x 70 is
		// in none.
		assertEquals(1024, all.all().iterator().next().ground().size());
		assertNull(all.at(70.5, 0.5));
	}

	@Test
	void netGunNetsTheFirstAnimalInItsLineUntilFreed() {
		start();
		hold(Keepers.NET_GUN.get());
		// Two strings, so that using and returning the net shows up in the count.
		host.player.getInventory().add(new ItemStack(Items.STRING, 2));
		Mob near = spawn(EntityType.PIG, 0.5, 5), far = spawn(EntityType.PIG, 0.5, 9), aside = spawn(EntityType.PIG, 4, 5);
		// Pitched down so the line meets the near pig at z 5 and not the one behind it at z 9.
		host.player.setXRot(12); // looking down at the near pig
		host.useItem(MAIN);
		assertEquals(HumanoidModel.ArmPose.BOW_AND_ARROW, IClientItemExtensions.of(host.player.getMainHandItem())
				.getArmPose(host.localPlayer(), MAIN, host.localPlayer().getMainHandItem()));
		PoseStack pose = new PoseStack();
		assertTrue(IClientItemExtensions.of(host.player.getMainHandItem()).applyForgeHandTransform(pose,
				host.localPlayer(), HumanoidArm.RIGHT, host.localPlayer().getUseItem(), 0, 0, 0));
		// A non-zero x translation means the hand transform moved the hand.
		assertNotEquals(0f, pose.last().pose().m30(), "the hand is placed");
		host.releaseUsing(MAIN, 10);
		assertTrue(Netting.netted(near));
		assertFalse(Netting.netted(far) || Netting.netted(aside));
		// The shot used one of the two strings.
		assertEquals(1, host.player.getInventory().countItem(Items.STRING));
		// The netted state also reached the client copy of the pig.
		assertTrue(Netting.clientNetted.test(host.twin(near)));
		host.renderFrame();
		assertTrue(host.client.renderBuffers().bufferSource().drawn.keySet().stream()
				.anyMatch(t -> t.toString().contains("net_mesh")), "the net is drawn");
		near.getNavigation().moveTo(0.5, 64, 20, 1.0);
		host.tick(20);
		// After 20 ticks of being sent to z 20, it is within 0.6 of z 5.
		assertEquals(5, near.getZ(), 0.6, "held where it stands");

		host.player.setItemInHand(MAIN, ItemStack.EMPTY); // a bare hand frees it and gives the net back
		host.interact(near, MAIN);
		assertFalse(Netting.netted(near));
		assertFalse(Netting.clientNetted.test(host.twin(near)));
		assertEquals(2, host.player.getInventory().countItem(Items.STRING));

		Netting.net(far);
		Netting.net(aside);
		aside.setHealth(0);
		host.tick();
		assertFalse(Netting.netted(aside), "freed on death");
		host.tick(Netting.TICKS - 2);
		assertTrue(Netting.netted(far));
		host.tick();
		assertFalse(Netting.netted(far), "freed when its time is up");

		Netting.net(far); // saved netted and loaded again: a player who starts tracking it is told
		CompoundTag saved = far.saveWithoutId(new CompoundTag());
		far.discard();
		Mob loaded = EntityType.PIG.create(host.level);
		loaded.load(saved);
		host.level.addFreshEntity(loaded);
		host.mirror();
		assertTrue(Netting.clientNetted.test(host.twin(loaded)));
	}
}
