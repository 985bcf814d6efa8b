/*
 * Defines the four custom payloads for photos and sign edits, and registers them with their codecs
 * and handlers. A client asks for a photo with WantPhoto; the server reads it through Photos.read
 * and always answers with PhotoData, which hands the bytes to PhotoCache on the client. Camera
 * uploads reach the server as UploadChunk pieces, each tagged with an upload id, index and count,
 * for Photos.receive to join. EditSign carries a sign's full look tag to the server. Each codec
 * reads its fields in the order it writes them.
 */
package com.torlevik.zoosigns;

import com.torlevik.zoosigns.client.PhotoCache;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Payloads for photos (asking, sending, uploading) and sign edits. */
public final class ZooPackets {

    private ZooPackets() {}

    /** Every payload must be registered here before it can be sent. */
    public static void register(PayloadRegistrar r) {
        // playToServer or playToClient fixes which side may receive each payload and run its
        // handler.
        r.playToServer(WantPhoto.TYPE, WantPhoto.STREAM_CODEC, WantPhoto::handle);
        r.playToClient(PhotoData.TYPE, PhotoData.STREAM_CODEC, PhotoData::handle);
        r.playToServer(UploadChunk.TYPE, UploadChunk.STREAM_CODEC, UploadChunk::handle);
        r.playToServer(EditSign.TYPE, EditSign.STREAM_CODEC, EditSign::handle);
    }

    /** Asks the server for a photo's file. */
    public record WantPhoto(String id) implements CustomPacketPayload {
        public static final Type<WantPhoto> TYPE = new Type<>(ZooSigns.id("want_photo"));
        /**
         * Ids are capped at 64 characters both ways; writeUtf throws on a longer id.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, WantPhoto> STREAM_CODEC =
                StreamCodec.of((buf, v) -> buf.writeUtf(v.id, 64), buf -> new WantPhoto(buf.readUtf(64)));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        public static void handle(WantPhoto msg, IPayloadContext ctx) {
            // Anything but a server player, including no player, is ignored.
            if (!(ctx.player() instanceof ServerPlayer player)) return;
            byte[] data = Photos.read(player.server, msg.id);
            // Every question gets an answer; empty bytes tell the client the file is unreadable.
            PacketDistributor.sendToPlayer(player, new PhotoData(msg.id, data == null ? new byte[0] : data));
        }
    }

    /** A photo's PNG bytes, answering {@link WantPhoto}. */
    public record PhotoData(String id, byte[] data) implements CustomPacketPayload {
        public static final Type<PhotoData> TYPE = new Type<>(ZooSigns.id("photo_data"));
        public static final StreamCodec<RegistryFriendlyByteBuf, PhotoData> STREAM_CODEC =
                StreamCodec.of(
                        (buf, v) -> {
                            buf.writeUtf(v.id, 64);
                            // readByteArray() with no limit accepts as many bytes as the buffer
                            // still holds.
                            buf.writeByteArray(v.data);
                        },
                        buf -> new PhotoData(buf.readUtf(64), buf.readByteArray()));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        public static void handle(PhotoData msg, IPayloadContext ctx) {
            // Hands the id and the bytes, empty ones included, to PhotoCache unchanged.
            PhotoCache.arrived(msg.id, msg.data);
        }
    }

    /** One chunk of a camera upload; Photos.receive puts them together. */
    public record UploadChunk(int upload, int index, int count, int kind, String mob, byte[] data)
            implements CustomPacketPayload {
        public static final Type<UploadChunk> TYPE = new Type<>(ZooSigns.id("upload_chunk"));
        public static final StreamCodec<RegistryFriendlyByteBuf, UploadChunk> STREAM_CODEC =
                StreamCodec.of(
                        (buf, v) -> {
                            // Four var-ints first, then the mob name capped at 256 characters,
                            // then the bytes.
                            buf.writeVarInt(v.upload);
                            buf.writeVarInt(v.index);
                            buf.writeVarInt(v.count);
                            buf.writeVarInt(v.kind);
                            buf.writeUtf(v.mob, 256);
                            // The reader refuses arrays longer than Photos.CHUNK, so each piece
                            // must stay within that size.
                            buf.writeByteArray(v.data);
                        },
                        // Arguments are evaluated left to right, the order they are written in.
                        buf -> new UploadChunk(buf.readVarInt(), buf.readVarInt(), buf.readVarInt(),
                                buf.readVarInt(), buf.readUtf(256), buf.readByteArray(Photos.CHUNK)));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        public static void handle(UploadChunk msg, IPayloadContext ctx) {
            if (!(ctx.player() instanceof ServerPlayer player)) return;
            // The fields are passed to Photos.receive as received, with no checks here.
            Photos.receive(player, msg.upload, msg.index, msg.count, msg.kind, msg.mob, msg.data);
        }
    }

    /** The sign editor's whole look tag for the sign at pos. */
    public record EditSign(BlockPos pos, CompoundTag look) implements CustomPacketPayload {
        public static final Type<EditSign> TYPE = new Type<>(ZooSigns.id("edit_sign"));
        public static final StreamCodec<RegistryFriendlyByteBuf, EditSign> STREAM_CODEC =
                StreamCodec.of(
                        (buf, v) -> {
                            buf.writeBlockPos(v.pos);
                            // readNbt on the reading side may return null, which handle treats as
                            // no edit.
                            buf.writeNbt(v.look);
                        },
                        buf -> new EditSign(buf.readBlockPos(), buf.readNbt()));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        /** Applied only within 10 blocks of the sign's centre, and only to an exhibit sign. */
        public static void handle(EditSign msg, IPayloadContext ctx) {
            // The limit is squared: 100.0 is 10 blocks, so a player 10 blocks from the centre
            // passes and one 10.5 away (110.25) does not.
            if (!(ctx.player() instanceof ServerPlayer player) || msg.look == null
                    || player.distanceToSqr(Vec3.atCenterOf(msg.pos)) > 100.0) return;
            // A position holding any other block entity, or none, is ignored.
            if (player.level().getBlockEntity(msg.pos) instanceof ExhibitSignBlockEntity sign)
                sign.applyEdit(msg.look);
        }
    }
}
