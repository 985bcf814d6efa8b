/*
 * Defines the payloads that carry requests and edits between the zoo and keeper screens and the
 * server, registers each one with its direction, and holds the server-side helpers that check them
 * before use. Requests for data (WantHabitat, WantSample) are answered with Habitat or Sample sent
 * back to the same player. Edits (SetSoundboard, SetPerch, KeeperEdit) are applied only after the
 * server re-checks them, and KeeperOpen goes from server to client. Every server-bound handler
 * first requires the sender to be a ServerPlayer. Entity ids arrive as strings and are parsed with
 * tryParse and looked up in the entity type registry before any use.
 */
package com.torlevik.natureworkshop.zoo;

import com.torlevik.natureworkshop.NatureWorkshop;
import com.torlevik.natureworkshop.keeper.Keepers;
import com.torlevik.natureworkshop.keeper.client.KeeperClient;
import com.torlevik.natureworkshop.perch.PerchEvents;
import com.torlevik.natureworkshop.zoo.client.ZooClient;
import com.torlevik.zoosigns.Notices;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.jetbrains.annotations.Nullable;

/**
 * Payloads exchanged between the zoo and keeper screens and the server.
 */
public final class ZooPackets {

    private ZooPackets() {}

    /**
     * Five payloads are bound client-to-server and three server-to-client; each handler runs on
     * the receiving side, so client-bound handlers call into the client classes and server-bound
     * ones into server logic.
     */
    public static void register(PayloadRegistrar r) {
        r.playToServer(SetSoundboard.TYPE, SetSoundboard.STREAM_CODEC, SetSoundboard::handle);
        r.playToServer(WantSample.TYPE, WantSample.STREAM_CODEC, WantSample::handle);
        r.playToServer(WantHabitat.TYPE, WantHabitat.STREAM_CODEC, WantHabitat::handle);
        r.playToServer(KeeperEdit.TYPE, KeeperEdit.STREAM_CODEC, KeeperEdit::handle);
        r.playToClient(KeeperOpen.TYPE, KeeperOpen.STREAM_CODEC, KeeperOpen::handle);
        r.playToClient(Habitat.TYPE, Habitat.STREAM_CODEC, Habitat::handle);
        r.playToClient(Sample.TYPE, Sample.STREAM_CODEC, Sample::handle);
        r.playToServer(SetPerch.TYPE, SetPerch.STREAM_CODEC, SetPerch::handle);
    }

    /** A sounding board's settings — which mob, which sound, at what pitch. */
    public record SetSoundboard(
            BlockPos pos, String mob, String sound, float pitch)
            implements CustomPacketPayload {
        public static final Type<SetSoundboard> TYPE =
                new Type<>(NatureWorkshop.id("set_soundboard"));
        /**
         * The reader must consume fields in exactly the order the writer emits them (pos, mob,
         * sound, pitch); both id strings are limited to 256 characters on each side.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, SetSoundboard> STREAM_CODEC =
                StreamCodec.of(
                        (buf, v) -> {
                            buf.writeBlockPos(v.pos);
                            buf.writeUtf(v.mob, 256);
                            buf.writeUtf(v.sound, 256);
                            buf.writeFloat(v.pitch);
                        },
                        buf ->
                                new SetSoundboard(
                                        buf.readBlockPos(),
                                        buf.readUtf(256),
                                        buf.readUtf(256),
                                        buf.readFloat()));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        /**
         * Context players that are not ServerPlayer are ignored; the real checks live in setBoard.
         */
        public static void handle(SetSoundboard msg, IPayloadContext ctx) {
            if (!(ctx.player() instanceof ServerPlayer player)) return;
            setBoard(player, msg.pos, msg.mob, msg.sound, msg.pitch);
        }
    }

    /**
     * Applies a board change only if both ids parse, the player is within 10 blocks of the block
     * centre (the squared distance is compared with 100), and the position holds a soundboard. For
     * example, a player 8 blocks away on x and 7 on z gives 64 + 49 = 113, which is over 100, so
     * nothing changes. The mob id is not checked against the registry here, and pitch is passed on
     * without a range check.
     */
    static void setBoard(
            ServerPlayer player, BlockPos pos, String mobId, String soundId, float pitch) {
        var mob = ResourceLocation.tryParse(mobId);
        var sound = ResourceLocation.tryParse(soundId);
        if (mob == null || sound == null
                || player.distanceToSqr(Vec3.atCenterOf(pos)) > 100.0) {
            return;
        }
        // The pattern match also fails when the position has no block entity at all, so an empty
        // or wrong block is ignored without error.
        if (!(player.level().getBlockEntity(pos) instanceof SoundboardBlockEntity board)) return;
        board.set(mob, sound, pitch);
        // The player is told only after the board has been set, using the same parsed ids.
        told(player, mob, sound, "message.natureworkshop.soundboard.set");
    }

    /** Asks which biomes an entity type lives in. */
    public record WantHabitat(String kind) implements CustomPacketPayload {
        public static final Type<WantHabitat> TYPE = new Type<>(NatureWorkshop.id("want_habitat"));
        public static final StreamCodec<RegistryFriendlyByteBuf, WantHabitat> STREAM_CODEC =
                StreamCodec.of(
                        (buf, v) -> buf.writeUtf(v.kind, 256),
                        buf -> new WantHabitat(buf.readUtf(256)));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        /**
         * An unparsable or unregistered id gets no reply at all. The reply repeats the requested
         * string unchanged, not the parsed id.
         */
        public static void handle(WantHabitat msg, IPayloadContext ctx) {
            if (!(ctx.player() instanceof ServerPlayer player)) return;
            var id = ResourceLocation.tryParse(msg.kind);
            if (id == null || !BuiltInRegistries.ENTITY_TYPE.containsKey(id)) return;
            PacketDistributor.sendToPlayer(
                    player,
                    new Habitat(
                            msg.kind,
                            Zoo.habitats(
                                    player.server, BuiltInRegistries.ENTITY_TYPE.get(id))));
        }
    }

    public record Habitat(String kind, List<String> biomes) implements CustomPacketPayload {
        public static final Type<Habitat> TYPE = new Type<>(NatureWorkshop.id("habitat"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Habitat> STREAM_CODEC =
                StreamCodec.of(
                        (buf, v) -> {
                            buf.writeUtf(v.kind, 256);
                            // The entry count goes first so the reader knows how many strings
                            // follow.
                            buf.writeVarInt(v.biomes.size());
                            for (String b : v.biomes) buf.writeUtf(b, 256);
                        },
                        buf -> {
                            String kind = buf.readUtf(256);
                            // The count read from the buffer is capped at 2048, so a bogus large
                            // count cannot make the loop run unbounded.
                            int n = Math.min(2048, buf.readVarInt());
                            List<String> biomes = new ArrayList<>();
                            for (int i = 0; i < n; i++) biomes.add(buf.readUtf(256));
                            return new Habitat(kind, biomes);
                        });

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        /**
         * Hands the biome list straight to the client-side zoo state under the requested kind.
         */
        public static void handle(Habitat msg, IPayloadContext ctx) {
            ZooClient.habitat(msg.kind, msg.biomes);
        }
    }

    /** Asks the server for a sample look of one entity type. */
    public record WantSample(String kind) implements CustomPacketPayload {
        public static final Type<WantSample> TYPE = new Type<>(NatureWorkshop.id("want_sample"));
        public static final StreamCodec<RegistryFriendlyByteBuf, WantSample> STREAM_CODEC =
                StreamCodec.of(
                        (buf, v) -> buf.writeUtf(v.kind, 256),
                        buf -> new WantSample(buf.readUtf(256)));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        /**
         * When sampleFor gives null (bad id or no sample), the client gets no answer.
         */
        public static void handle(WantSample msg, IPayloadContext ctx) {
            if (!(ctx.player() instanceof ServerPlayer player)) return;
            CompoundTag look = sampleFor(player, msg.kind);
            if (look != null) PacketDistributor.sendToPlayer(player, new Sample(msg.kind, look));
        }
    }

    /**
     * Returns null for an unparsable or unregistered id. Otherwise it samples the type in the
     * player's own server level at the player's block position, so the result can depend on where
     * the player stands.
     */
    static @Nullable CompoundTag sampleFor(ServerPlayer player, String typeId) {
        var id = ResourceLocation.tryParse(typeId);
        if (id == null || !BuiltInRegistries.ENTITY_TYPE.containsKey(id)) return null;
        return Zoo.sample(player.serverLevel(), BuiltInRegistries.ENTITY_TYPE.get(id), player.blockPosition());
    }

    /** The sampled look of an entity type, sent back to the client. */
    public record Sample(String kind, CompoundTag look) implements CustomPacketPayload {
        public static final Type<Sample> TYPE = new Type<>(NatureWorkshop.id("sample"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Sample> STREAM_CODEC =
                StreamCodec.of(
                        (buf, v) -> {
                            buf.writeUtf(v.kind, 256);
                            // The look tag is sent whole as NBT, so its size is bounded only by
                            // the buffer's own NBT limits.
                            buf.writeNbt(v.look);
                        },
                        buf -> new Sample(buf.readUtf(256), buf.readNbt()));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        public static void handle(Sample msg, IPayloadContext ctx) {
            ZooClient.sampled(msg.kind, msg.look);
        }
    }

    /**
     * Sets a perch's watched entity types, range and stay bounds; at most 512
     * entity ids are sent, and unknown ones are dropped on the server.
     */
    public record SetPerch(BlockPos pos, List<String> who, int range, int stayMin, int stayMax)
            implements CustomPacketPayload {
        public static final Type<SetPerch> TYPE = new Type<>(NatureWorkshop.id("set_perch"));
        public static final StreamCodec<RegistryFriendlyByteBuf, SetPerch> STREAM_CODEC =
                StreamCodec.of(
                        (buf, v) -> {
                            buf.writeBlockPos(v.pos);
                            // Only the first 512 ids are sent and the count is written to match.
                            // For example, a list of 600 ids writes a count of 512 followed by
                            // entries 0 to 511.
                            buf.writeVarInt(Math.min(512, v.who.size()));
                            for (int i = 0; i < Math.min(512, v.who.size()); i++)
                                buf.writeUtf(v.who.get(i), 256);
                            buf.writeVarInt(v.range);
                            buf.writeVarInt(v.stayMin);
                            buf.writeVarInt(v.stayMax);
                        },
                        buf -> {
                            BlockPos pos = buf.readBlockPos();
                            // The reader applies the same 512 cap independently, so a count from
                            // the wire cannot exceed it.
                            int n = Math.min(512, buf.readVarInt());
                            List<String> who = new ArrayList<>(n);
                            for (int i = 0; i < n; i++) who.add(buf.readUtf(256));
                            // Java evaluates arguments left to right, so range, stayMin and
                            // stayMax are read in the same order the writer wrote them.
                            return new SetPerch(pos, who, buf.readVarInt(), buf.readVarInt(), buf.readVarInt());
                        });

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        /**
         * Ids that fail to parse or are not registered entity types are dropped. The LinkedHashSet
         * removes duplicates but keeps first-seen order, so ["minecraft:cow", "bad id",
         * "minecraft:cow"] becomes {minecraft:cow}. Range and stay bounds are passed on unchanged
         * for PerchEvents.apply to handle.
         */
        public static void handle(SetPerch msg, IPayloadContext ctx) {
            if (!(ctx.player() instanceof ServerPlayer player)) return;
            Set<ResourceLocation> ids = new LinkedHashSet<>();
            for (String s : msg.who) {
                var id = ResourceLocation.tryParse(s);
                if (id != null && BuiltInRegistries.ENTITY_TYPE.containsKey(id)) ids.add(id);
            }
            PerchEvents.apply(
                    player, msg.pos, ids, msg.range, msg.stayMin, msg.stayMax);
        }
    }

    /** Opens the keeper screen with the given data. */
    public record KeeperOpen(CompoundTag data) implements CustomPacketPayload {
        public static final Type<KeeperOpen> TYPE = new Type<>(NatureWorkshop.id("keeper_open"));
        public static final StreamCodec<RegistryFriendlyByteBuf, KeeperOpen> STREAM_CODEC =
                StreamCodec.of((buf, v) -> buf.writeNbt(v.data), buf -> new KeeperOpen(buf.readNbt()));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        /**
         * readNbt may yield null, so a null tag is skipped instead of opening the screen with no
         * data.
         */
        public static void handle(KeeperOpen msg, IPayloadContext ctx) {
            if (msg.data != null) KeeperClient.opened(msg.data);
        }
    }

    /** The edited keeper data, sent back to the server. */
    public record KeeperEdit(CompoundTag data) implements CustomPacketPayload {
        public static final Type<KeeperEdit> TYPE = new Type<>(NatureWorkshop.id("keeper_edit"));
        public static final StreamCodec<RegistryFriendlyByteBuf, KeeperEdit> STREAM_CODEC =
                StreamCodec.of((buf, v) -> buf.writeNbt(v.data), buf -> new KeeperEdit(buf.readNbt()));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        /**
         * Both a ServerPlayer sender and a non-null tag are required; the whole tag is handed to
         * Keepers.edit.
         */
        public static void handle(KeeperEdit msg, IPayloadContext ctx) {
            if (!(ctx.player() instanceof ServerPlayer player) || msg.data == null) return;
            Keepers.edit(player, msg.data);
        }
    }

    /**
     * Uses the entity type's display name when the id is registered, and otherwise shows the raw
     * id as literal text. Both values fill the translation key's arguments in order: the name
     * first, then the sound label from MobSounds.
     */
    static void told(Player player, ResourceLocation mob, ResourceLocation sound, String key) {
        Component name =
                BuiltInRegistries.ENTITY_TYPE.containsKey(mob)
                        ? BuiltInRegistries.ENTITY_TYPE.get(mob).getDescription()
                        : Component.literal(mob.toString());
        Notices.tell(
                player,
                Component.translatable(
                        key, name, MobSounds.label(sound, mob)),
                true);
    }
}
