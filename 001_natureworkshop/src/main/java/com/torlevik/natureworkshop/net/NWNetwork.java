package com.torlevik.natureworkshop.net;

import com.torlevik.natureworkshop.traiteditor.TraitEditorPackets;
import com.torlevik.natureworkshop.tree.TreePackets;
import com.torlevik.natureworkshop.wavecaster.ShaperEditing;
import com.torlevik.natureworkshop.zoo.ZooPackets;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Registers every payload of the mod, once, when the host asks for payload handlers. */
public final class NWNetwork {

	private NWNetwork() {}

	public static void init(IEventBus bus) {
		bus.addListener(NWNetwork::register);
	}

	private static void register(RegisterPayloadHandlersEvent event) {
		// The version string is the network protocol's; both sides must agree on it.
		PayloadRegistrar registrar = event.registrar("1");
		ZooPackets.register(registrar);
		TreePackets.register(registrar);
		TraitEditorPackets.register(registrar);
		ShaperEditing.register(registrar);
	}
}
