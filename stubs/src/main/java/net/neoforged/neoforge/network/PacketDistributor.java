// Stand-in for NeoForge's PacketDistributor: each payload goes through its StreamCodec over a real buffer and
// reaches the handler registered for the other side at once; an unregistered payload fails.
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.fml.loading.StandInHost;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class PacketDistributor {
	public static void sendToServer(CustomPacketPayload payload) {
		deliver(payload, true, StandInHost.current().player);
	}

	/** Only the host's player has a client; payloads to other server players go nowhere. */
	public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
		if (player == StandInHost.current().player) deliver(payload, false, Minecraft.getInstance().player);
	}

	public static void sendToPlayersTrackingEntity(Entity entity, CustomPacketPayload payload) {
		ServerPlayer player = StandInHost.current().player;
		if (entity != player && entity.level() == player.level()) sendToPlayer(player, payload);
	}

	@SuppressWarnings("unchecked")
	private static <T extends CustomPacketPayload> void deliver(T payload, boolean toServer, Player receiver) {
		var registered = (PayloadRegistrar.Registered<T>) PayloadRegistrar.PAYLOADS.get(payload.type().id());
		if (registered == null || registered.toServer() != toServer)
			throw new IllegalStateException("Payload not registered to go to the " + (toServer ? "server" : "client")
					+ ": " + payload.type().id());
		RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(receiver.level().registryAccess());
		registered.codec().encode(buf, payload);
		T copy = registered.codec().decode(buf);
		if (buf.readableBytes() > 0) throw new IllegalStateException("Payload larger than its codec reads: " + payload.type().id());
		registered.handler().accept(copy, () -> receiver);
	}
}
