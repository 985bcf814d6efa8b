/*
 * Mod entry point: the constructor attaches each deferred register to the mod bus, lets each
 * content group set itself up, then gives every entry of the listed registers a second id in the
 * terrariums namespace. It also hands three method references to hooks of other libraries,
 * registers the common config and, on the client only, the config screen rule. The alias loop
 * reads the registers' entries, so it has to run after the init calls that fill them.
 */
package com.torlevik.natureworkshop;

import com.torlevik.biomepalette.api.BlockStandIn;
import com.torlevik.natureworkshop.client.NatureWorkshopClient;
import com.torlevik.natureworkshop.keeper.Keepers;
import com.torlevik.natureworkshop.keeper.Netting;
import com.torlevik.natureworkshop.net.NWNetwork;
import com.torlevik.natureworkshop.perch.Perches;
import com.torlevik.natureworkshop.registry.NWItems;
import com.torlevik.natureworkshop.registry.NWTab;
import com.torlevik.natureworkshop.rock.Rocks;
import com.torlevik.natureworkshop.traiteditor.TraitEditorServer;
import com.torlevik.natureworkshop.trowel.LoweredBlock;
import com.torlevik.natureworkshop.trowel.Trowel;
import com.torlevik.natureworkshop.zoo.Zoo;
import com.torlevik.terrariums.compat.StoredMob;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Nature Workshop. Registers its content and adds aliases so ids from the older
 * {@code terrariums} namespace map to this mod's entries.
 */
@Mod(NatureWorkshop.MODID)
public class NatureWorkshop {

	public static final String MODID = "natureworkshop";

	public NatureWorkshop(IEventBus bus, ModContainer container) {
		NWItems.ITEMS.register(bus);
		NWTab.TABS.register(bus);

		Zoo.init(bus);
		Trowel.init(bus);
		Perches.init(bus);
		Keepers.init(bus);
		Rocks.init(bus);
		NWNetwork.init(bus);

		for (DeferredRegister<?> register : List.of(NWItems.ITEMS, Zoo.PARTICLES, Zoo.BLOCKS, Zoo.ITEMS,
				Zoo.BLOCK_ENTITIES, Trowel.BLOCKS, Trowel.ITEMS, Trowel.BLOCK_ENTITIES,
				Perches.BLOCKS, Perches.ITEMS, Perches.BLOCK_ENTITIES,
				Keepers.BLOCKS, Keepers.ITEMS, Keepers.BLOCK_ENTITIES,
				Rocks.BLOCKS, Rocks.ITEMS, Rocks.BLOCK_ENTITIES))
			oldNames(register);

		BlockStandIn.register(LoweredBlock::asOriginal);
		StoredMob.beforeSave(Netting::free);
		StoredMob.beforeSave(TraitEditorServer::thaw);

		container.registerConfig(ModConfig.Type.COMMON, NatureWorkshopConfig.SPEC);
		// The check keeps the client-only class from loading on a dedicated server.
		if (FMLEnvironment.dist.isClient()) NatureWorkshopClient.config(container);
	}

	/**
	 * getEntries gives the entries registered so far; an entry with id natureworkshop:rock_pile
	 * gets the alias terrariums:rock_pile, with the path kept.
	 */
	private static <T> void oldNames(DeferredRegister<T> register) {
		for (DeferredHolder<T, ? extends T> entry : register.getEntries())
			register.addAlias(ResourceLocation.fromNamespaceAndPath("terrariums", entry.getId().getPath()), entry.getId());
	}

	/**
	 * Example: id("zoo_sign") gives natureworkshop:zoo_sign.
	 */
	public static ResourceLocation id(String path) {
		return ResourceLocation.fromNamespaceAndPath(MODID, path);
	}
}
