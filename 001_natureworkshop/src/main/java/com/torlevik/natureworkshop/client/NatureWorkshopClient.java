package com.torlevik.natureworkshop.client;

import com.torlevik.natureworkshop.NatureWorkshop;
import com.torlevik.natureworkshop.NatureWorkshopConfig;
import com.torlevik.natureworkshop.wavecaster.ShaperEditing;
import com.torlevik.natureworkshop.wavecaster.client.WaterShaperScreen;
import com.torlevik.terrariums.client.screen.TerrariumsConfigScreen;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;

/** Client-only setup. Registers the water shaper's screen opener, and adds the trait
 *  editor rule to the shared Terrariums config screen. */
@EventBusSubscriber(modid = NatureWorkshop.MODID, bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class NatureWorkshopClient {

	private NatureWorkshopClient() {}

	@SubscribeEvent
	public static void clientSetup(FMLClientSetupEvent event) {
		// Set at client setup so common code reaches the water shaper screen only through
		// ShaperEditing's opener, never by naming a client screen class.
		ShaperEditing.setOpener(WaterShaperScreen::open);
	}

	/** Called from the mod constructor on the client. */
	public static void config(ModContainer container) {
		// The rule is "everyone", the opposite of TRAIT_EDITOR_CREATIVE_ONLY, so it reads and
		// writes that value inverted. SPEC::save writes the changed value back to the config file.
		TerrariumsConfigScreen.addRule(new TerrariumsConfigScreen.Rule(
				"screen.natureworkshop.config.trait_editor_everyone",
				() -> !NatureWorkshopConfig.traitEditorCreativeOnly(),
				everyone -> NatureWorkshopConfig.TRAIT_EDITOR_CREATIVE_ONLY.set(!everyone),
				NatureWorkshopConfig.SPEC::save));
		TerrariumsConfigScreen.register(container);
	}
}
