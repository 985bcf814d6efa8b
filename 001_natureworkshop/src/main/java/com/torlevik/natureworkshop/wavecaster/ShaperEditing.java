package com.torlevik.natureworkshop.wavecaster;

import com.torlevik.natureworkshop.NatureWorkshop;

import java.util.function.Consumer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * The water shaper's settings screen, reached from common code through an opener the client sets,
 * and the payload that brings the chosen settings back to the stack on the server.
 */
public final class ShaperEditing {
    private ShaperEditing() {}

    private static Consumer<InteractionHand> opener = hand -> {};

    public static void setOpener(Consumer<InteractionHand> open) {
        opener = open;
    }

    public static void open(InteractionHand hand) {
        opener.accept(hand);
    }

    /** Registered by NWNetwork. */
    public static void register(PayloadRegistrar r) {
        r.playToServer(Save.TYPE, Save.STREAM_CODEC, Save::handle);
    }

    /** Client to server: the settings for the shaper in the given hand. */
    public record Save(boolean mainHand, WaterShaperItem.Settings settings) implements CustomPacketPayload {
        public static final Type<Save> TYPE = new Type<>(NatureWorkshop.id("shaper_settings"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Save> STREAM_CODEC = StreamCodec.of((buf, m) -> {
            buf.writeBoolean(m.mainHand);
            buf.writeVarInt(m.settings.depth());
            buf.writeVarInt(m.settings.look());
            buf.writeVarInt(m.settings.brush());
            buf.writeBoolean(m.settings.reset());
            buf.writeVarInt(m.settings.speed());
        }, buf -> new Save(buf.readBoolean(), new WaterShaperItem.Settings(buf.readVarInt(), buf.readVarInt(),
                buf.readVarInt(), buf.readBoolean(), buf.readVarInt())));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        /** Only a shaper still in that hand takes the settings; Settings clamps them. */
        public static void handle(Save msg, IPayloadContext ctx) {
            ItemStack stack = ctx.player().getItemInHand(msg.mainHand ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND);
            if (stack.getItem() instanceof WaterShaperItem) WaterShaperItem.write(stack, msg.settings);
        }
    }
}
