package com.torlevik.zoosigns;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/** The name heuristics for mob display: is a field look data or state data? */
public final class TraitRules {
  private TraitRules() {}

  /** Vanilla superclasses whose synched fields count as state, never as look. */
  public static final Set<String> STATE_CLASSES = Set.of(
      "Entity", "LivingEntity", "Mob", "PathfinderMob", "AgeableMob", "Animal", "TamableAnimal",
      "ShoulderRidingEntity", "AbstractHorse", "AbstractChestedHorse", "AbstractFish",
      "AbstractSchoolingFish", "WaterAnimal", "AgeableWaterCreature", "Raider", "AbstractVillager",
      "AbstractIllager", "Monster", "AbstractGolem", "FlyingMob");

  /** Words that mark a field as look data. */
  public static final Set<String> LOOK =
      Set.of("VARIANT", "VARIATION", "TYPE", "SUBTYPE", "COLOR", "COLOUR", "SKIN", "PATTERN",
          "BREED", "TEXTURE", "SPECIES", "MORPH", "COAT", "MARK", "GENE", "STYLE", "LOOK",
          "APPEAR", "KIND", "FORM", "WOOL", "SHADE", "HUE", "TINT", "DYE", "COLLAR", "MODEL",
          "FUR", "FEATHER", "FIN", "TAIL", "SHELL", "SPOT", "STRIPE", "SIZE", "SCALE", "HORN",
          "MANE", "PLUMAGE", "SCALES");

  /** Words that mark a field as state data, unless a look word is present too. */
  public static final Set<String> STATE = Set.of(
      "FLY", "SIT", "ANGRY", "ANGER", "ATTACK", "SLEEP", "AGE", "OWNER", "TAME", "SADDLE",
      "CHEST", "BOOST", "CHARGE", "DANCE", "EAT", "JUMP", "AIR", "FUSE", "POSE", "STATE", "TARGET",
      "HEALTH", "COMMAND", "FLAG", "HOME", "POS", "LEASH", "LOVE", "SWIM", "DIVE", "SPRINT",
      "MOVE", "HUNGER", "THIRST", "SCARED", "PANIC", "CLIMB", "LAUNCH", "HURT", "DEAD", "SHOOT",
      "BEG", "ARMOR", "ARMOUR", "DAYS", "ALIVE", "BABY", "CHILD", "ADULT", "GROW", "BUCKET",
      "PERSIST", "TRUST", "PLAY", "ROLL", "STRAF", "HELD", "CARRY", "MOOD", "MOIST", "WET",
      "STAND", "RIDE", "OPEN", "DISPLAY", "NAME", "PET", "BRED", "MODE");

  /** Words that make a field plainly uneditable: transient state. */
  public static final Set<String> HARD_STATE =
      Set.of("FRAME", "TICK", "TIMER", "TIME", "COUNTER", "COUNT", "ANIM", "PROGRESS",
          "COOLDOWN", "SPIN", "DELAY", "APRIL", "FOOLS", "PRANK", "JOKE", "SCARE");

  /** Words naming worn or carried gear; such fields are never editable. */
  public static final Set<String> GARMENT = Set.of("ARMOR", "ARMOUR", "CARPET", "SADDLE",
      "CHEST", "COLLAR", "DECOR", "BANNER", "HARNESS", "GEAR", "BAG", "EQUIP", "BLANKET",
      "CLOTH", "HAT", "SWEATER", "TRADER", "ITEM", "HELD", "BRIDLE", "REIN");

  /** Splits a field or key name into uppercase words, respecting camel case. */
  public static List<String> words(String name) {
    List<String> out = new ArrayList<>();
    // Inserts an underscore at each lower-to-upper step, then splits on underscores and spaces.
    // "DATA_coatColor" gives DATA, COAT, COLOR. A run of capitals stays one word, and empty pieces
    // from "__" are dropped.
    for (String part : name.replaceAll("([a-z0-9])([A-Z])", "$1_$2").split("[_ ]")) {
      if (!part.isEmpty()) out.add(part.toUpperCase(Locale.ROOT));
    }
    return out;
  }

  /** True when any word starts with any of the tokens ("COLORS" looks like "COLOR"). */
  public static boolean has(List<String> words, Set<String> set) {
    // This is a prefix match, so a short token also catches longer words: "POS" matches "POSITION"
    // and "FIN" matches "FINAL". An empty word list is never a match.
    for (String w : words) for (String s : set) if (w.startsWith(s)) return true;
    return false;
  }

  /** Look words that describe a size rather than a choice. */
  public static final Set<String> AMOUNT = Set.of("SIZE", "SCALE");

  /** The built-in registry holding exactly this value, or null for plain values and
   * unregistered objects. */
  public static Registry<Object> builtinRegistryOf(
      Object value) {
    // Plain values are turned away before the slower scan over every registry.
    if (value == null
        || value instanceof Number
        || value instanceof Boolean
        || value instanceof String) return null;
    for (Registry<?> r : BuiltInRegistries.REGISTRY) {
      Registry<Object> raw = (Registry<Object>) r;
      ResourceLocation key = raw.getKey(value);
      // The identity check rejects a registry whose key for this value maps back to some other
      // object.
      if (key != null && raw.get(key) == value) return raw;
    }
    return null;
  }

  /** The name a field is judged by. */
  public static String fieldName(Field field) {
    return field.getName();
  }

  /** True when the name reads as look data: no transient or gear words, no "-ING" word
   * unless a look word is present, and state words only alongside a look word. */
  public static boolean editableName(String name) {
    var w = words(name);
    // The order decides overlaps. Gear and transient words win over look words, so
    // "DATA_COLLAR_COLOR" is not editable even though COLLAR and COLOR are both look words.
    if (has(w, HARD_STATE) || has(w, GARMENT)) return false;
    if (!has(w, LOOK) && w.stream().anyMatch(x -> x.length() > 4 && x.endsWith("ING")))
      return false;
    // "DATA_SITTING" fails on the -ING rule. "DATA_BABY_COLOR" passes because COLOR offsets BABY.
    // "DATA_ID" passes because it has no listed word at all.
    return !has(w, STATE) || has(w, LOOK);
  }

  /** True for keys that name a look and nothing transient or worn. */
  public static boolean editableKey(String key) {
    var w = words(key);
    // Stricter than editableName: a key needs a look word, and having no state word is not enough.
    return has(w, LOOK) && !has(w, HARD_STATE) && !has(w, GARMENT);
  }

  /** True when the entity's data slot belongs to a known field whose name reads as look data;
   * a slot without a field is left alone. */
  public static boolean editable(Entity entity, int dataId) {
    // Uses the map without vanilla state classes, so their slots come back null and are never
    // editable.
    Field f = accessorFields(entity.getClass(), false).get(dataId);
    return f != null && editableName(fieldName(f));
  }

  /** Cached field maps per class: with and without the vanilla state superclasses. */
  private static final Map<Class<?>, Map<Integer, Field>> OWN = new ConcurrentHashMap<>();
  private static final Map<Class<?>, Map<Integer, Field>> EVERY = new ConcurrentHashMap<>();

  /** Maps accessor ID to declaring field for the class and its superclasses; unless
   * {@code everything} is set, ids declared by vanilla state classes are left out. */
  public static Map<Integer, Field> accessorFields(Class<?> type, boolean everything) {
    // Each class is scanned at most once per map. Later calls reuse the cached result.
    return (everything ? EVERY : OWN)
        .computeIfAbsent(type, t -> scan(t, everything));
  }

  private static Map<Integer, Field> scan(Class<?> type, boolean everything) {
    Map<Integer, Field> out = new HashMap<>();

    // Walks from the concrete class up to, but not including, Object, so subclass fields are seen
    // first.
    for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
      // Only a class in the net.minecraft package counts as state, so a mod class that happens to
      // be named "Animal" is still scanned normally.
      boolean state = !everything && c.getName().startsWith("net.minecraft.")
          && STATE_CLASSES.contains(c.getSimpleName());

      for (Field f : c.getDeclaredFields()) {
        if (!Modifier.isStatic(f.getModifiers())
            || !EntityDataAccessor.class.isAssignableFrom(f.getType())) continue;

        try {
          // Non-public static accessors are read with get(null). A field that refuses access or
          // throws on read is skipped by the catch below.
          f.setAccessible(true);
          EntityDataAccessor<?> accessor = (EntityDataAccessor<?>) f.get(null);
          if (accessor == null) continue;

          if (state) {
            // Also drops any slot a subclass field claimed with the same id.
            out.remove(accessor.id());
          } else {
            out.putIfAbsent(accessor.id(), f); // the most-derived slot wins a collision
          }
        } catch (ReflectiveOperationException | RuntimeException ignored) {
        }
      }
    }
    return out;
  }
}
