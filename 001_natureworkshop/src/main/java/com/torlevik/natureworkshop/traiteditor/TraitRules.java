package com.torlevik.natureworkshop.traiteditor;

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

/**
 * Which entity-data fields the editor may change, judged from what a field is called and
 * which class declared it.
 */
public final class TraitRules {

  private TraitRules() {}

  /** Vanilla base classes whose declared accessors are left out of the editable set. */
  public static final Set<String> STATE_CLASSES = Set.of(
      "Entity", "LivingEntity", "Mob", "PathfinderMob", "AgeableMob", "Animal",
      "TamableAnimal", "ShoulderRidingEntity", "AbstractHorse", "AbstractChestedHorse",
      "AbstractFish", "AbstractSchoolingFish", "WaterAnimal", "AgeableWaterCreature",
      "Raider", "AbstractVillager", "AbstractIllager", "Monster", "AbstractGolem", "FlyingMob");

  /** Looks: the reason the menu exists. Win over the state words below. */
  public static final Set<String> LOOK = Set.of(
      "VARIANT", "VARIATION", "TYPE", "SUBTYPE", "COLOR", "COLOUR", "SKIN", "PATTERN", "BREED",
      "TEXTURE", "SPECIES", "MORPH", "COAT", "MARK", "GENE", "STYLE", "LOOK", "APPEAR", "KIND",
      "FORM", "WOOL", "SHADE", "HUE", "TINT", "DYE", "COLLAR", "MODEL", "FUR", "FEATHER", "FIN",
      "TAIL", "SHELL", "SPOT", "STRIPE", "SIZE", "SCALE", "HORN", "MANE", "PLUMAGE", "SCALES");

  /** Words that mark what the mob is doing rather than how it looks. */
  public static final Set<String> STATE = Set.of(
      "FLY", "SIT", "ANGRY", "ANGER", "ATTACK", "SLEEP", "AGE", "OWNER", "TAME", "SADDLE", "CHEST",
      "BOOST", "CHARGE", "DANCE", "EAT", "JUMP", "AIR", "FUSE", "POSE", "STATE", "TARGET", "HEALTH",
      "COMMAND", "FLAG", "HOME", "POS", "LEASH", "LOVE", "SWIM", "DIVE", "SPRINT", "MOVE", "HUNGER",
      "THIRST", "SCARED", "PANIC", "CLIMB", "LAUNCH", "HURT", "DEAD", "SHOOT", "BEG", "ARMOR",
      "ARMOUR", "DAYS", "ALIVE", "BABY", "CHILD", "ADULT", "GROW", "BUCKET", "PERSIST", "TRUST",
      "PLAY", "ROLL", "STRAF", "HELD", "CARRY", "MOOD", "MOIST", "WET", "STAND", "RIDE", "OPEN",
      "DISPLAY", "NAME", "PET", "BRED", "MODE");

  /** Timing, animation and sound words: never editable, even alongside a look word. */
  public static final Set<String> HARD_STATE = Set.of(
      "FRAME", "TICK", "TIMER", "TIME", "COUNTER", "COUNT", "ANIM", "PROGRESS", "COOLDOWN",
      "SPIN", "DELAY", "APRIL", "FOOLS", "PRANK", "JOKE", "SCARE", "SOUND", "VOICE");

  /** Gear and carried items: the things the mob is wearing or holding. */
  public static final Set<String> GARMENT = Set.of(
      "ARMOR", "ARMOUR", "CARPET", "SADDLE", "CHEST", "COLLAR", "DECOR", "BANNER", "HARNESS",
      "GEAR", "BAG", "EQUIP", "BLANKET", "CLOTH", "HAT", "SWEATER", "TRADER", "ITEM", "HELD",
      "BRIDLE", "REIN");

  /** The words a field name is made of, whatever case it was written in. */
  public static List<String> words(String name) {
    List<String> result = new ArrayList<>();
    for (String part : name.replaceAll("([a-z0-9])([A-Z])", "$1_$2").split("[_ ]")) {
      if (!part.isEmpty()) result.add(part.toUpperCase(Locale.ROOT));
    }
    return result;
  }

  public static boolean has(List<String> words, Set<String> set) {
    for (String word : words) {
      for (String key : set) {
        if (word.startsWith(key)) return true;
      }
    }
    return false;
  }

  /** Look words that describe an amount rather than a kind. */
  public static final Set<String> AMOUNT = Set.of("SIZE", "SCALE");

  /** The builtin registry holding exactly this value, or null for anything outside it. */
  @SuppressWarnings({"unchecked", "rawtypes"})
  public static Registry<Object> builtinRegistryOf(Object value) {
    if (value == null || value instanceof Number || value instanceof Boolean
        || value instanceof String) {
      return null;  // plain and not registered
    }
    for (Registry<?> registry : BuiltInRegistries.REGISTRY) {
      Registry<Object> raw = (Registry) registry;
      ResourceLocation key = raw.getKey(value);
      if (key != null && raw.get(key) == value) return raw;
    }
    return null;
  }

  /** The name a field is matched by. */
  public static String fieldName(Field field) {
    return field.getName();
  }

  /**
   * Whether the editor may change a declared field at all. Hard state and gear never; a
   * doing-word or a state word only when the name also names a look.
   */
  public static boolean editableName(String name) {
    List<String> words = words(name);
    if (has(words, HARD_STATE) || has(words, GARMENT)) return false;
    if (!has(words, LOOK) && words.stream().anyMatch(w -> w.length() > 4 && w.endsWith("ING"))) {
      return false;  // a doing-word is a state
    }
    if (has(words, STATE) && !has(words, LOOK)) return false;
    return true;
  }

  /**
   * Whether an NBT key may be changed: only a key that names a look, and never one naming
   * hard state or gear.
   */
  public static boolean editableKey(String key) {
    List<String> words = words(key);
    return has(words, LOOK) && !has(words, HARD_STATE) && !has(words, GARMENT);
  }

  /** Whether one specific declared field on an instance may be changed. */
  public static boolean editable(Entity entity, int dataId) {
    Field field = accessorFields(entity.getClass(), false).get(dataId);
    return field != null && editableName(fieldName(field));
  }

  /**
   * Static EntityDataAccessor fields per class, by data id; the class nearest the entity's own
   * wins. OWN leaves out ids declared by the vanilla state classes, EVERY keeps them all.
   */
  private static final Map<Class<?>, Map<Integer, Field>> OWN = new ConcurrentHashMap<>();
  private static final Map<Class<?>, Map<Integer, Field>> EVERY = new ConcurrentHashMap<>();

  public static Map<Integer, Field> accessorFields(Class<?> type, boolean everything) {
    return (everything ? EVERY : OWN).computeIfAbsent(type, t -> scan(t, everything));
  }

  private static Map<Integer, Field> scan(Class<?> type, boolean everything) {
    Map<Integer, Field> result = new HashMap<>();
    for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
      boolean excluded = !everything && c.getName().startsWith("net.minecraft.")
          && STATE_CLASSES.contains(c.getSimpleName());
      for (Field f : c.getDeclaredFields()) {
        if (!Modifier.isStatic(f.getModifiers())) continue;
        if (!EntityDataAccessor.class.isAssignableFrom(f.getType())) {
          continue;
        }
        try {
          f.setAccessible(true);
          EntityDataAccessor<?> accessor = (EntityDataAccessor<?>) f.get(null);
          if (accessor != null) {
            if (excluded) result.remove(accessor.id());
            else result.putIfAbsent(accessor.id(), f);
          }
        } catch (ReflectiveOperationException | RuntimeException ignored) {
          // unreadable field: simply skip it
        }
      }
    }
    return result;
  }

}
