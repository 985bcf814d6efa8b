/*
 * Starts the host in a temporary folder and checks what Nature Workshop sets up when it loads. It
 * checks the mod load order, that every registry entry under its namespace is reachable under the
 * terrariums namespace, its network payloads and its creative tab. It also checks the trait editor
 * config toggle through its screen and file, and that storing a mob strips netting and freezing
 * first. Each test starts its own host and then reads state only through the host's player, level
 * and client and the mod's static accessors.
 */
package com.torlevik.natureworkshop;

import static org.junit.jupiter.api.Assertions.*;

import com.torlevik.natureworkshop.keeper.Keepers;
import com.torlevik.natureworkshop.keeper.Netting;
import com.torlevik.natureworkshop.registry.NWItems;
import com.torlevik.natureworkshop.registry.NWTab;
import com.torlevik.natureworkshop.traiteditor.client.TraitEditorScreen;
import com.torlevik.terrariums.client.screen.TerrariumsConfigScreen;
import com.torlevik.terrariums.compat.StoredMob;
import com.torlevik.zoosigns.Zoo;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.StandInHost;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Nature Workshop starts on the host: registers, aliases, payloads, its tab, its config screen and the stored-mob hooks. */
class NatureWorkshopStartTest {
	/**
	 * A fresh folder for each test, so the world and the config file written by one test never
	 * reach another.
	 */
	@TempDir
	Path dir;

	/**
	 * Builds the old id with the same path, so an entry at path p is looked up again as
	 * terrariums:p.
	 */
	private static ResourceLocation old(String path) {
		return ResourceLocation.fromNamespaceAndPath("terrariums", path);
	}

	@Test
	void loadsAfterZooSignsWithEveryEntryUnderItsOldIdAndEveryPayload() {
		StandInHost host = StandInHost.start(dir);
		// The list is the exact load order: Zoo Signs first, and no other mod may be loaded.
		assertEquals(List.of("zoosigns", "natureworkshop"), host.mods());
		int entries = 0;
		for (Registry<?> registry : BuiltInRegistries.REGISTRY) {
			// Creative tabs are left out of the alias check, so a tab under the mod's namespace
			// needs no old id.
			if (registry == BuiltInRegistries.CREATIVE_MODE_TAB) continue;
			for (ResourceLocation id : registry.keySet())
				if (id.getNamespace().equals(NatureWorkshop.MODID)) {
					entries++;
					// assertSame requires the old id to give the identical object, not an equal
					// copy. The new id is the failure message.
					assertSame(registry.get(id), registry.get(old(id.getPath())), id.toString());
				}
		}
		// More than 20 entries must be found, so the loop cannot pass with nothing checked.
		assertTrue(entries > 20, "entries " + entries);
		// The old id terrariums:tree_previewer must also resolve to the very same tree blueprint
		// item.
		assertSame(NWItems.TREE_BLUEPRINT.get(), BuiltInRegistries.ITEM.get(old("tree_previewer")));
		for (String p : List.of("set_soundboard", "sapling_styles", "trait_editor_apply", "shaper_settings"))
			assertTrue(PayloadRegistrar.PAYLOADS.containsKey(NatureWorkshop.id(p)), p);
	}

	@Test
	void theTabListsEveryItemOfTheModAndZooSignsSignAndCamera() {
		StandInHost.start(dir);
		// Display stacks are reduced to their items, so containment ignores counts and components.
		List<Item> shown = NWTab.NATURE_WORKSHOP.get().getDisplayItems().stream().map(ItemStack::getItem).toList();
		for (Item item : BuiltInRegistries.ITEM)
			if (BuiltInRegistries.ITEM.getKey(item).getNamespace().equals(NatureWorkshop.MODID))
				assertTrue(shown.contains(item), item.toString());
		assertTrue(shown.containsAll(List.of(Zoo.EXHIBIT_SIGN_ITEM.get(), Zoo.CAMERA.get())));
		// No tab is registered under zoosigns, so the sign and camera are listed only in this tab.
		assertTrue(BuiltInRegistries.CREATIVE_MODE_TAB.keySet().stream().noneMatch(id -> id.getNamespace().equals("zoosigns")));
	}

	@Test
	void theConfigToggleLetsEveryoneUseTheTraitEditorAndIsSaved() throws Exception {
		StandInHost host = StandInHost.start(dir);
		Pig pig = spawnPig(host);
		host.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(NWItems.TRAIT_EDITOR.get()));
		host.interact(pig, InteractionHand.MAIN_HAND);
		// By default the editor does not freeze the pig for a survival player, and an action-bar
		// message is left instead.
		assertFalse(pig.isNoAi()); // a survival player is refused by default
		assertNotNull(host.player.lastActionBar);

		TerrariumsConfigScreen screen = (TerrariumsConfigScreen) TerrariumsConfigScreen.configScreen(
				ModList.get().getModContainerById(NatureWorkshop.MODID).orElseThrow());
		host.client.setScreen(screen);
		// The rule is found by the end of its label, so the test does not depend on the row order.
		TerrariumsConfigScreen.Rule rule = screen.rules().stream()
				.filter(r -> r.label().endsWith("trait_editor_everyone")).findFirst().orElseThrow();
		// Accepts either the translated word or its untranslated key.
		assertTrue(screen.message(rule).getString().matches("Trait editor for everyone: (OFF|options.off)"));
		// Rows start at TOP and are ROW pixels tall, so row i begins at TOP + ROW * i. The + 1
		// lands just inside that row, and the x is the screen's middle.
		screen.mouseClicked(screen.width / 2.0, TerrariumsConfigScreen.TOP + TerrariumsConfigScreen.ROW * screen.rules().indexOf(rule) + 1, 0);
		assertFalse(NatureWorkshopConfig.traitEditorCreativeOnly());
		assertTrue(screen.message(rule).getString().matches("Trait editor for everyone: (ON|options.on)"));
		// The toggle is written to the common config file at once, under the inverse name
		// traitEditorCreativeOnly.
		assertTrue(Files.readString(dir.resolve("config/natureworkshop-common.toml")).contains("traitEditorCreativeOnly = false"));

		host.interact(pig, InteractionHand.MAIN_HAND);
		// The same click now freezes the pig and opens the editor screen.
		assertTrue(pig.isNoAi());
		assertInstanceOf(TraitEditorScreen.class, host.client.screen);
	}

	@Test
	void aStoredMobIsFreedFromTheNetAndThawedBeforeItIsSaved() {
		StandInHost host = StandInHost.start(dir);
		// instabuild makes the player creative, so the trait editor is allowed without the config
		// toggle.
		host.player.getAbilities().instabuild = true;
		Pig pig = spawnPig(host);
		host.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Keepers.NET_GUN.get()));
		host.useItem(InteractionHand.MAIN_HAND);
		// Released after 10 ticks of use, the net gun nets the pig in the player's line of sight.
		host.releaseUsing(InteractionHand.MAIN_HAND, 10);
		assertTrue(Netting.netted(pig));
		host.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(NWItems.TRAIT_EDITOR.get()));
		host.interact(pig, InteractionHand.MAIN_HAND);
		assertTrue(pig.isNoAi());

		// Storing must free the live pig from the net, and the saved tag must carry neither NoAI
		// nor either marker key.
		CompoundTag saved = StoredMob.store(pig);
		assertFalse(Netting.netted(pig));
		assertFalse(saved.getBoolean("NoAI"));
		assertFalse(saved.toString().contains("netted_until") || saved.toString().contains("trait_editor_froze"), saved.toString());
	}

	/** A pig three blocks in front of the player, who looks straight at it. */
	private static Pig spawnPig(StandInHost host) {
		// Yaw 0 and pitch 0 face along +z, toward where the pig is placed.
		host.player.moveTo(0.5, 64, 0.5, 0, 0);
		Pig pig = EntityType.PIG.create(host.level);
		pig.moveTo(0.5, 65, 3.5, 0, 0); // at eye height
		host.level.addFreshEntity(pig);
		host.mirror();
		return pig;
	}
}
