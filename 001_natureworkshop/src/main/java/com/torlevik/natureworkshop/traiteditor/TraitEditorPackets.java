package com.torlevik.natureworkshop.traiteditor;

import com.torlevik.natureworkshop.NatureWorkshop;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** The editor's messages to the server: the changes to apply, and the end of a session. */
public final class TraitEditorPackets {

  private TraitEditorPackets() {}

  /** Change kinds, as TraitEditorServer reads them. */
  public static final int INT = 0, BYTE = 1, BOOL = 2, FLOAT = 3, REGISTRY = 4, STRING = 5, SAVED = 6, IDENTITY = 7;

  /** Registered by NWNetwork. */
  public static void register(PayloadRegistrar r) {
    r.playToServer(Apply.TYPE, Apply.STREAM_CODEC, Apply::handle);
    r.playToServer(Close.TYPE, Close.STREAM_CODEC, Close::handle);
  }

  /**
   * One edit: a synched field by data id (numbers in {@code number}, a registry id or string in
   * {@code key}), a saved key with an SNBT {@code value}, or a new UUID in {@code key}.
   */
  public record Change(int kind, int dataId, String key, String value, double number) {}

  /** Apply these changes to the entity; a NaN scale leaves its scale alone. */
  public record Apply(int entityId, List<Change> changes, float scale) implements CustomPacketPayload {
    public static final Type<Apply> TYPE = new Type<>(NatureWorkshop.id("trait_editor_apply"));
    public static final StreamCodec<RegistryFriendlyByteBuf, Apply> STREAM_CODEC = StreamCodec.of((buf, m) -> {
      buf.writeVarInt(m.entityId);
      buf.writeVarInt(m.changes.size());
      for (Change c : m.changes) {
        buf.writeVarInt(c.kind());
        buf.writeVarInt(c.dataId());
        buf.writeUtf(c.key(), 512);
        buf.writeUtf(c.value(), 4096);
        buf.writeDouble(c.number());
      }
      buf.writeFloat(m.scale);
    }, buf -> {
      int id = buf.readVarInt();
      int n = buf.readVarInt();
      List<Change> changes = new ArrayList<>(n);
      for (int i = 0; i < n; i++) {
        changes.add(new Change(buf.readVarInt(), buf.readVarInt(), buf.readUtf(512), buf.readUtf(4096), buf.readDouble()));
      }
      return new Apply(id, changes, buf.readFloat());
    });

    @Override
    public Type<? extends CustomPacketPayload> type() {
      return TYPE;
    }

    public static void handle(Apply msg, IPayloadContext ctx) {
      if (ctx.player() instanceof ServerPlayer player) TraitEditorServer.apply(player, msg);
    }
  }

  /** The editor was closed: the mob gets its AI back. */
  public record Close() implements CustomPacketPayload {
    public static final Type<Close> TYPE = new Type<>(NatureWorkshop.id("trait_editor_close"));
    public static final StreamCodec<RegistryFriendlyByteBuf, Close> STREAM_CODEC = StreamCodec.of((buf, m) -> {}, buf -> new Close());

    @Override
    public Type<? extends CustomPacketPayload> type() {
      return TYPE;
    }

    public static void handle(Close msg, IPayloadContext ctx) {
      if (ctx.player() instanceof ServerPlayer player) TraitEditorServer.release(player);
    }
  }
}
