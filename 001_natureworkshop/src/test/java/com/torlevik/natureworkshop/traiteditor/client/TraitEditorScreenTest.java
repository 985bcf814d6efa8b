/*
 * Opens the trait editor on a parrot and a sheep in a test host. It checks the rows the screen
 * draws, the cache file the screen writes under the test directory, and a preview that changes
 * only the client's copy while the screen is open and is undone when it closes. rows renders the
 * open screen once and keeps only the text that looks like a trait row.
 */
package com.torlevik.natureworkshop.traiteditor.client;

import static org.junit.jupiter.api.Assertions.*;

import com.torlevik.natureworkshop.registry.NWItems;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Parrot;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.loading.StandInHost;

/** The editor screen finds a mob's traits, keeps them in its cache file, shows their values and previews changes on the client. */
class TraitEditorScreenTest {
	@TempDir
	Path dir;

	@Test
	void findsRemembersShowsAndPreviewsEachMobsTraits() throws Exception {
		StandInHost host = StandInHost.start(dir);
		host.player.getAbilities().instabuild = true;
		host.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(NWItems.TRAIT_EDITOR.get()));
		// The cache is cleared first, so the file read below holds only the mob types this test
		// found.
		TraitCache.clear();
		Parrot parrot = EntityType.PARROT.create(host.level);
		parrot.setVariant(3);
		Sheep sheep = EntityType.SHEEP.create(host.level);
		sheep.setColor(3);
		for (var mob : List.of(parrot, sheep)) {
			mob.moveTo(2, 0, 0, 0, 0);
			host.level.addFreshEntity(mob);
		}
		// One tick after adding both mobs, before either is used.
		host.tick();

		host.interact(sheep, InteractionHand.MAIN_HAND);
		assertEquals(List.of("Wool id:  < 3 >", "Color:  < 3 >", "Identity:  < - >"), rows(host));
		host.client.setScreen(null);

		host.interact(parrot, InteractionHand.MAIN_HAND);
		assertEquals(List.of("Variant id:  < 3 >", "Variant:  < 3 >", "Identity:  < - >"), rows(host));
		// The cache file is written under the host's directory at
		// terrariums/trait_editor_cache.json and names each mob type it has seen.
		String cache = Files.readString(dir.resolve("terrariums/trait_editor_cache.json"));
		assertTrue(cache.contains("\"minecraft:parrot\"") && cache.contains("\"minecraft:sheep\""), cache);

		TraitEditorScreen screen = (TraitEditorScreen) host.client.screen;
		// These are the screen's own coordinates, not window pixels: x 150 is the forward half and
		// y 27 falls inside row 0, which starts at 24.
		screen.clicked(150, 24 + 3, 0); // the variant, one forward
		Parrot twin = host.twin(parrot);
		assertEquals(4, twin.getVariant());
		assertEquals("Variant id:  < 4 >", rows(host).get(0));
		host.tick(3); // the preview stays while the screen is open
		assertEquals(4, twin.getVariant());
		// The server parrot keeps variant 3 because a preview changes only the client twin.
		assertEquals(3, parrot.getVariant());
		screen.keyPressed(256, 0, 0);
		assertEquals(3, twin.getVariant()); // closed without applying: the old looks are back
	}

	/** The trait rows the open editor draws. */
	private static List<String> rows(StandInHost host) {
		GuiGraphics g = new GuiGraphics(host.client, host.client.renderBuffers().bufferSource());
		host.client.screen.render(g, 0, 0, 0);
		// Trait rows are the drawn strings that contain ":  <", such as "Variant id:  < 3 >";
		// other text is dropped.
		return g.texts.stream().filter(t -> t.contains(":  <")).toList();
	}
}
