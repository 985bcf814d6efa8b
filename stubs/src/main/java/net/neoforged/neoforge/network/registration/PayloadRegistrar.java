// Stand-in for NeoForge's PayloadRegistrar: records each payload type's codec and handler, by direction.
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * A payload's direction is fixed at registration here, and playBidirectional, which NeoForge's
 * registrar offers, is absent.
 */
public class PayloadRegistrar {
	/** Registered payloads by id: toServer ones are handled on the server, the others on the client. */
	public static final Map<ResourceLocation, Registered<?>> PAYLOADS = new HashMap<>();
	public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
			StreamCodec<? super RegistryFriendlyByteBuf, T> codec, BiConsumer<T, IPayloadContext> handler) {
		return add(type, codec, handler, true);
	}

	public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
			StreamCodec<? super RegistryFriendlyByteBuf, T> codec, BiConsumer<T, IPayloadContext> handler) {
		return add(type, codec, handler, false);
	}

	private <T extends CustomPacketPayload> PayloadRegistrar add(CustomPacketPayload.Type<T> type,
			StreamCodec<? super RegistryFriendlyByteBuf, T> codec, BiConsumer<T, IPayloadContext> handler, boolean toServer) {
		if (PAYLOADS.putIfAbsent(type.id(), new Registered<>(codec, handler, toServer)) != null)
			throw new IllegalStateException("Payload registered twice: " + type.id());
		return this;
	}

	public record Registered<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
			BiConsumer<T, IPayloadContext> handler, boolean toServer) {
	}
}
