/*
 * Uses the trait editor on mobs spawned into a test host and checks both sides. start gives a
 * creative player the editor, spawn and its sheep/parrot wrappers add a mob two blocks along x,
 * and open uses the editor on that mob and reports whether the editor screen came up. click
 * reaches into the fitted screen's private origin and scale to aim at a row. The server mob is
 * checked for the applied traits and the noAi freeze, host.twin gives the client's copy of the
 * same mob, and notice reads the action-bar message.
 */
package com.torlevik.natureworkshop.traiteditor;

import static org.junit.jupiter.api.Assertions.*;

import com.torlevik.natureworkshop.NatureWorkshopConfig;
import com.torlevik.natureworkshop.registry.NWItems;
import com.torlevik.natureworkshop.traiteditor.client.TraitEditorScreen;
import com.torlevik.zoosigns.client.FittedScreen;

import java.lang.reflect.Field;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Parrot;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.loading.StandInHost;

/** The trait editor on the host: used on a mob it freezes it and opens, applies through the server's checks, and lets go. */
class TraitEditorTest {
	/**
	 * Row indices in the editor, passed to click. SCALE is the scale row and APPLY the apply
	 * button's row.
	 */
	private static final int APPLY = 12, SCALE = 11;
	@TempDir
	Path dir;
	StandInHost host;

	@BeforeEach
	void start() {
		host = StandInHost.start(dir);
		// Creative mode satisfies the creative-only rule, and the last two tests turn it off to
		// see the refusal.
		host.player.getAbilities().instabuild = true;
		host.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(NWItems.TRAIT_EDITOR.get()));
	}

	private <T extends Mob> T spawn(EntityType<T> type) {
		T mob = type.create(host.level);
		// The mob is placed at x 2, and the last test moves the player to x 13 to put it out of
		// reach.
		mob.moveTo(2, 0, 0, 0, 0);
		host.level.addFreshEntity(mob);
		// One tick after adding the mob, before any test interacts with it.
		host.tick();
		return mob;
	}

	private Sheep sheep(int colour) {
		Sheep sheep = spawn(EntityType.SHEEP);
		sheep.setColor(colour);
		return sheep;
	}

	private Parrot parrot(int variant) {
		Parrot parrot = spawn(EntityType.PARROT);
		parrot.setVariant(variant);
		return parrot;
	}

	private boolean open(Mob mob) {
		host.interact(mob, InteractionHand.MAIN_HAND);
		return host.client.screen instanceof TraitEditorScreen;
	}

	/** Clicks a row of the open editor in window pixels, on its back (left) or forward (right) half. */
	private void click(int row, boolean forward) throws ReflectiveOperationException {
		FittedScreen s = (FittedScreen) host.client.screen;
		// originX, originY and scale are private fields of FittedScreen, read by reflection, so
		// this helper breaks if those fields are renamed.
		float x = field(s, "originX"), y = field(s, "originY"), k = field(s, "scale");
		// Rows are 14 units tall from 24, and +7 hits the row's middle. Row 11 gives originY +
		// 185·k; x is 150 or 50 units for the forward or back half.
		s.mouseClicked(x + (forward ? 150 : 50) * k, y + (24 + row * 14 + 7) * k, 0);
	}

	private static float field(FittedScreen s, String name) throws ReflectiveOperationException {
		Field f = FittedScreen.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.getFloat(s);
	}

	private String notice() {
		// This returns null when no action-bar message has been sent, which the last test uses to
		// show a refusal that says nothing.
		return host.player.lastActionBar == null ? null : host.player.lastActionBar.getString();
	}

	@Test
	void usingTheEditorOnAMobFreezesItAndOpensTheEditor() {
		for (Mob mob : new Mob[] {parrot(1), sheep(1)}) {
			assertTrue(open(mob), mob.getType().toString());
			assertTrue(mob.isNoAi());
			// The screen is closed between mobs so that open sees the next editor screen come up.
			host.client.setScreen(null);
		}
	}

	@Test
	void applyingSetsTheChosenTraitsOnTheServer() throws Exception {
		Sheep sheep = sheep(3);
		assertTrue(open(sheep));
		click(0, true); // the wool byte (a byte change)
		// One forward step on the scale row takes the base scale to 1.05, as checked below.
		click(SCALE, true);
		click(APPLY, true);
		assertNull(host.client.screen);
		assertEquals(4, sheep.getColor());
		assertEquals(1.05, sheep.getAttribute(Attributes.SCALE).getBaseValue(), 1e-6);
		assertEquals("Applied 1 traits", notice());
		// Applying also ends the freeze the editor set when it opened.
		assertFalse(sheep.isNoAi());
		// A tick passes before the client twin is read, so the applied values have reached it.
		host.tick();
		assertEquals(4, host.twin(sheep).getColor());
		assertEquals(1.05, host.twin(sheep).getAttribute(Attributes.SCALE).getBaseValue(), 1e-6);

		Parrot parrot = parrot(2);
		assertTrue(open(parrot));
		click(1, true); // the saved Variant key
		// Changing identity replaces the parrot: the old entity is removed and a copy with a new
		// UUID carries the edits.
		click(2, true); // a new identity: the parrot is replaced by a copy
		click(APPLY, true);
		assertTrue(parrot.isRemoved());
		Parrot copy = (Parrot) host.level.getAllEntities().stream()
				.filter(e -> e instanceof Parrot && !e.isRemoved()).findFirst().orElseThrow();
		assertNotEquals(parrot.getUUID(), copy.getUUID());
		assertEquals(3, copy.getVariant());
		assertFalse(copy.isNoAi());
		assertEquals("Applied 2 traits", notice());

		Parrot other = parrot(0);
		assertTrue(open(other));
		click(0, false); // variant 15 (an int change), which a parrot's save turns back into 0
		click(APPLY, true);
		// A change that the mob's save turns back is counted as not kept rather than applied.
		assertEquals("Applied 0 traits; 1 could not be kept", notice());
	}

	@Test
	void closingLoggingOutOrReloadingGivesTheMobItsAiBack() {
		Parrot closed = parrot(1);
		Sheep still = sheep(1);
		// This sheep was frozen before the editor opened, so closing the editor must leave its
		// flag alone.
		still.setNoAi(true);
		for (Mob mob : new Mob[] {closed, still}) {
			assertTrue(open(mob));
			host.client.screen.keyPressed(256, 0, 0); // escape
			assertNull(host.client.screen);
		}
		assertFalse(closed.isNoAi());
		assertTrue(still.isNoAi()); // only the flag the editor set is undone

		Parrot unloaded = parrot(1);
		assertTrue(open(unloaded));
		// Saving while frozen keeps NoAI in the tag, so the loaded copy comes back frozen until it
		// joins the level.
		CompoundTag saved = unloaded.saveWithoutId(new CompoundTag());
		unloaded.discard();
		Parrot loaded = EntityType.PARROT.create(host.level);
		loaded.load(saved);
		assertTrue(loaded.isNoAi());
		// Adding the loaded parrot to the level clears the editor's freeze.
		host.level.addFreshEntity(loaded);
		assertFalse(loaded.isNoAi());

		Parrot left = parrot(1);
		assertTrue(open(left));
		// Logging out while the editor is open also gives the mob its AI back.
		host.logOut();
		assertFalse(left.isNoAi());
	}

	@Test
	void onlyCreativePlayersAndOpsMayEditWhileTheRuleIsSet() {
		// The creative-only rule is on by default in the config the host loads.
		assertTrue(NatureWorkshopConfig.traitEditorCreativeOnly());
		host.player.getAbilities().instabuild = false;
		Sheep sheep = sheep(1);
		assertFalse(open(sheep));
		assertFalse(sheep.isNoAi());
		assertEquals("Only creative players and operators may use the trait editor", notice());

		// Permission level 2 counts as an operator here, so a survival player may edit.
		host.player.permissionLevel = 2;
		Parrot parrot = parrot(1);
		assertTrue(open(parrot));
		assertTrue(parrot.isNoAi());
		host.client.setScreen(null);

		host.player.permissionLevel = 0;
		// The rule lives in shared config, so the finally block turns it back on for the other
		// tests.
		NatureWorkshopConfig.TRAIT_EDITOR_CREATIVE_ONLY.set(false);
		try {
			assertTrue(open(sheep));
			assertTrue(sheep.isNoAi());
		} finally {
			NatureWorkshopConfig.TRAIT_EDITOR_CREATIVE_ONLY.set(true);
		}
	}

	@Test
	void anApplyFromTooFarOrBySurvivalWhileCreativeOnlyChangesNothing() throws Exception {
		Sheep sheep = sheep(3);
		assertTrue(open(sheep));
		click(0, true);
		// Only the client copy shows the preview; the server sheep stays at colour 3 until an
		// apply is accepted.
		assertEquals(4, host.twin(sheep).getColor()); // the preview
		// x 13 is eleven blocks from the sheep at x 2, which is too far for the apply to be
		// accepted.
		host.player.moveTo(13, 0, 0, 0, 0);
		click(APPLY, true);
		assertEquals(3, sheep.getColor());
		assertNull(notice());
		assertFalse(sheep.isNoAi());
		host.tick();
		// After a tick, the refused apply also undoes the client preview.
		assertEquals(3, host.twin(sheep).getColor()); // the refused preview is put back

		host.player.moveTo(0, 0, 0, 0, 0);
		assertTrue(open(sheep));
		click(0, true);
		// Survival is set after the editor opened, so only the apply's own server check can stop
		// it.
		host.player.getAbilities().instabuild = false;
		click(APPLY, true);
		assertEquals(3, sheep.getColor());
		assertEquals("Only creative players and operators may use the trait editor", notice());
	}
}
