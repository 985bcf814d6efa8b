package com.torlevik.natureworkshop.traiteditor;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.logging.LogUtils;
import com.torlevik.natureworkshop.NatureWorkshopConfig;
import com.torlevik.zoosigns.Notices;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.ShortTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/** Server side of the Trait Editor: freezes the edited mob, re-checks everything it is sent, and keeps its look. */
public final class TraitEditorServer {
  private static final double REACH = 10.0;
  private static final String FROZE = "terrariums_trait_editor_froze";

  private TraitEditorServer() {}

  /** One editing session per player: who is having their mob touched, and which mob. */
  private static final Map<UUID, Integer> EDITING = new ConcurrentHashMap<>();

  public static void freeze(ServerPlayer player, LivingEntity entity) {
    if (!(entity instanceof Mob mob)) return;
    Integer editedBefore = EDITING.put(player.getUUID(), mob.getId());
    if (editedBefore != null && editedBefore != mob.getId()) thaw(player.serverLevel(), editedBefore);

    CompoundTag data = mob.getPersistentData();
    if (!data.contains(FROZE)) data.putBoolean(FROZE, mob.isNoAi());
    mob.setNoAi(true);
    mob.setDeltaMovement(Vec3.ZERO);
    mob.getNavigation().stop();
  }

  /** Restores the AI flag that freeze() saved, and only that. Idempotent. */
  static void thaw(ServerLevel level, int entityId) {
    thaw(level.getEntity(entityId));
  }

  public static void thaw(Entity found) {
    if (!(found instanceof Mob mob)) return;
    CompoundTag data = mob.getPersistentData();
    if (!data.contains(FROZE)) return;
    mob.setNoAi(data.getBoolean(FROZE));
    data.remove(FROZE);
  }

  public static void release(ServerPlayer player) {
    Integer entityId = EDITING.remove(player.getUUID());
    if (entityId != null) thaw(player.serverLevel(), entityId);
  }

  /** Unthaws a mob serialized while frozen, if it is not being edited right now. */
  public static void thawIfStale(Entity entity) {
    if (entity instanceof Mob mob
        && mob.getPersistentData().contains(FROZE) && !EDITING.containsValue(mob.getId())) {
      thaw(mob);
    }
  }

  /** A player leaves the world: their editing session is over. */
  static void playerLeft(ServerPlayer player) {
    Integer entityId = EDITING.remove(player.getUUID());
    if (entityId != null) thaw(player.serverLevel(), entityId);
  }

  public static boolean allowed(Player player) {
    return !NatureWorkshopConfig.traitEditorCreativeOnly()
        || player.isCreative() || player.hasPermissions(2);
  }

  static void apply(ServerPlayer player, TraitEditorPackets.Apply msg) {
    if (!allowed(player)) {
      Notices.tell(player, Component.translatable("message.natureworkshop.trait_editor.creative_only"), true);
      return;
    }

    ServerLevel level = player.serverLevel();
    Entity entity = level.getEntity(msg.entityId());
    if (!(entity instanceof LivingEntity living) || !living.isAlive()) {
      return;
    }
    if (player.distanceToSqr(entity) > REACH * REACH) {
      return;
    }

    // Saved NBT fields first, then every synched entity-data field, converted to the field's type.
    // Each change counts as kept if it survives a save-and-reload, otherwise as changed back.
    int[] savedResult = applySaved(level, living, msg.changes());
    int kept = savedResult[0];
    int reverted = savedResult[1];

    SynchedEntityData entityData = entity.getEntityData();
    for (TraitEditorPackets.Change change : msg.changes()) {
      if (change.kind() == TraitEditorPackets.SAVED) continue;
      if (!TraitRules.editable(entity, change.dataId())) continue;
      SynchedEntityData.DataItem<?> item = SynchedData.item(entityData, change.dataId());
      if (item == null) continue;

      Object oldValue = item.getValue();
      Object converted = convert(level, oldValue, change);
      if (converted == null) continue;

      set(entityData, item.getAccessor(), converted);
      if (survivesSave(level, entity, item.getAccessor(), converted)
          || patchSave(level, entity, item.getAccessor(), oldValue, converted)) {
        kept++;
      } else {
        reverted++;
      }
    }

    if (!Float.isNaN(msg.scale())) {
      AttributeInstance scale = living.getAttribute(Attributes.SCALE);
      if (scale != null) scale.setBaseValue(Math.max(0.0625, Math.min(16.0, msg.scale())));
    }

    // Unfreeze before the copy below, so the saved state does not carry the frozen flag.
    thaw(entity);

    // Respawn requests: replace the entity with a copy carrying the new UUID.
    for (TraitEditorPackets.Change change : msg.changes()) {
      if (change.kind() != TraitEditorPackets.IDENTITY) continue;
      try {
        UUID newId = UUID.fromString(change.key());
        if (level.getEntity(newId) != null) continue;  // an entity with that id already exists

        CompoundTag tag = entity.saveWithoutId(new CompoundTag());
        tag.putUUID("UUID", newId);
        Entity respawn = entity.getType().create(level);
        if (respawn == null) continue;
        respawn.load(tag);
        entity.discard();
        level.addFreshEntity(respawn);
        kept++;
      } catch (RuntimeException e) {
        reverted++;  // bad id or failed copy
      }
    }

    LogUtils.getLogger()
        .info("Trait Editor: {} restyled by {}: {} kept, {} changed back by its mod",
            EntityType.getKey(entity.getType()),
            player.getName().getString(), kept, reverted);
    Notices.tell(player, Component.translatable(
        reverted == 0 ? "message.natureworkshop.trait_editor.applied"
                      : "message.natureworkshop.trait_editor.partly", kept, reverted), true);
  }

  /**
   * Applies every persistent field the menu edited, then reloads the entity from what it
   * serializes and reads the values back. Counts how many read back exactly as requested.
   */
  private static int[] applySaved(ServerLevel level, LivingEntity entity,
                                  List<TraitEditorPackets.Change> changes) {
    CompoundTag saved = entity.saveWithoutId(new CompoundTag());
    Map<String, Tag> edits = new LinkedHashMap<>();
    for (TraitEditorPackets.Change change : changes) {
      if (change.kind() != TraitEditorPackets.SAVED
          || !TraitRules.editableKey(change.key())) continue;
      Tag current = saved.get(change.key());
      Tag requested = parse(change.value());
      if (current == null || requested == null || requested.getId() != current.getId()) continue;
      edits.put(change.key(), requested);
    }
    if (edits.isEmpty()) return new int[]{0, 0};

    edits.forEach(saved::put);
    entity.load(saved);

    // Read back what the entity itself writes now.
    CompoundTag after = entity.saveWithoutId(new CompoundTag());
    int kept = 0;
    for (Map.Entry<String, Tag> e : edits.entrySet()) {
      if (e.getValue().equals(after.get(e.getKey()))) kept++;
    }

    // Re-add the entity to the chunk source after the reload.
    level.getChunkSource().removeEntity(entity);
    level.getChunkSource().addEntity(entity);
    return new int[]{kept, edits.size() - kept};
  }

  private static Tag parse(String snbt) {
    try {
      return TagParser.parseTag("{v:" + snbt + "}").get("v");
    } catch (CommandSyntaxException | RuntimeException e) {
      return null;
    }
  }

  /** Reads the client's edit, converted to the field's live type. Registry fields are looked
   *  up in the held Holder's own registry on this server. */
  private static Object convert(ServerLevel level, Object old, TraitEditorPackets.Change c) {
    return switch (c.kind()) {
      case TraitEditorPackets.INT -> old instanceof Integer ? (int) c.number() : null;
      case TraitEditorPackets.BYTE -> old instanceof Byte ? (byte) (int) c.number() : null;
      case TraitEditorPackets.BOOL -> old instanceof Boolean ? c.number() != 0 : null;
      case TraitEditorPackets.FLOAT -> old instanceof Float ? (float) c.number() : null;
      case TraitEditorPackets.REGISTRY -> registryEntry(level, old, c.key());
      case TraitEditorPackets.STRING -> old instanceof String ? c.key() : null;
      default -> null;
    };
  }

  private static Object registryEntry(ServerLevel level, Object old, String id) {
    if (old instanceof Holder<?> indexed) {
      ResourceKey<?> held = indexed.unwrapKey().orElse(null);
      ResourceLocation rid = ResourceLocation.tryParse(id);
      if (held == null || rid == null) return null;
      ResourceKey<Registry<Object>> registryKey = ResourceKey.createRegistryKey(held.registry());
      Registry<Object> registry = level.registryAccess().registry(registryKey).orElse(null);
      if (registry == null) return null;
      return registry.getHolder(ResourceKey.<Object>create(registryKey, rid)).orElse(null);
    }
    // Plain values that live in a builtin registry resolve through it by id.
    Registry<Object> builtin = TraitRules.builtinRegistryOf(old);
    ResourceLocation rid = ResourceLocation.tryParse(id);
    return builtin != null && rid != null ? builtin.get(rid) : null;
  }

  // One captured type per write keeps SynchedEntityData.set checked end to end.
  @SuppressWarnings("unchecked")
  private static <T> void set(SynchedEntityData data, EntityDataAccessor<T> accessor, Object value) {
    data.set(accessor, (T) value);
  }

  private static boolean survivesSave(ServerLevel level, Entity entity,
                                      EntityDataAccessor<?> accessor, Object value) {
    return reloads(level, entity, entity.saveWithoutId(new CompoundTag()), accessor, value);
  }

  /** Creates a throwaway copy loaded from a tweaked tag and reads the edited field back. */
  private static boolean reloads(ServerLevel level, Entity entity, CompoundTag tag,
                                 EntityDataAccessor<?> accessor, Object value) {
    try {
      Entity probe = entity.getType().create(level);
      if (probe == null) return false;
      probe.load(tag);
      return Objects.equals(probe.getEntityData().get(accessor), value);
    } catch (RuntimeException e) {
      // a failed load counts as not surviving the save
      return false;
    }
  }

  /**
   * Finds a saved tag holding the old value, rewrites it to the new one, and makes that
   * permanent only if a reloaded copy then shows the new value: every other tag is left as it was.
   */
  private static boolean patchSave(ServerLevel level, Entity entity, EntityDataAccessor<?> accessor,
                                   Object old, Object value) {
    CompoundTag tag = entity.saveWithoutId(new CompoundTag());
    for (String key : tag.getAllKeys()) {
      Tag original = tag.get(key);
      if (!matches(original, old)) continue;

      CompoundTag test = tag.copy();
      Tag replacement = replacement(original, value);
      if (replacement == null) continue;
      test.put(key, replacement);
      if (reloads(level, entity, test, accessor, value)) {
        entity.load(test);
        return true;
      }
    }
    return false;
  }

  private static boolean matches(Tag tag, Object old) {
    if (tag instanceof NumericTag n) {
      if (old instanceof Number x) return n.getAsDouble() == x.doubleValue();
      if (old instanceof Boolean x) return n.getAsInt() == (x ? 1 : 0);
    }
    if (tag instanceof StringTag s && old instanceof String x) {
      return s.getAsString().equals(x);
    }
    if (tag instanceof StringTag s && old instanceof Holder<?> h) {
      return h.unwrapKey().map(k -> k.location().toString().equals(s.getAsString())).orElse(false);
    }
    return false;
  }

  /** The replacement keeps the type of the tag it replaces. */
  private static Tag replacement(Tag tag, Object value) {
    if (tag instanceof IntTag && value instanceof Number x) {
      return IntTag.valueOf(x.intValue());
    }
    if (tag instanceof ByteTag) {
      if (value instanceof Number x) return ByteTag.valueOf(x.byteValue());
      if (value instanceof Boolean x) return ByteTag.valueOf(x);
    }
    if (tag instanceof ShortTag && value instanceof Number x) {
      return ShortTag.valueOf(x.shortValue());
    }
    if (tag instanceof FloatTag && value instanceof Number x) {
      return FloatTag.valueOf(x.floatValue());
    }
    if (tag instanceof StringTag && value instanceof String x) {
      return StringTag.valueOf(x);
    }
    if (tag instanceof StringTag && value instanceof Holder<?> h) {
      return h.unwrapKey()
          .map(k -> (Tag) StringTag.valueOf(k.location().toString()))
          .orElse(null);
    }
    return null;
  }

  /** Every synched data item of the entity, via {@link SynchedData#items}. */
  public static List<SynchedEntityData.DataItem<?>> items(Entity entity) {
    return SynchedData.items(entity.getEntityData());
  }
}
