package com.torlevik.natureworkshop.zoo;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

/**
 * Discovering what a mob can actually shout, by asking the mob instead of
 * maintaining a list. Every sound-returning getter in the mob's class
 * hierarchy (below Entity) gets called with its natural arguments, six times
 * over because some getters pick a sound at random.
 *
 * Getters that cannot be made accessible are skipped, and calls that throw
 * simply yield nothing.
 */
public final class MobSounds
{
    private MobSounds() {}

    /**
     * The reflective scan runs once per concrete class and is reused afterwards.
     */
    private static final java.util.Map<Class<?>, List<java.lang.reflect.Method>> GETTERS
            = new java.util.concurrent.ConcurrentHashMap<>();
    /**
     * These are matched only in the minecraft namespace. "music" has no dot, so it also covers
     * "music_disc" paths.
     */
    private static final String[] SHARED = {"entity.generic.", "entity.hostile.", "entity.player.",
            "block.", "item.", "ambient.", "music"};

    /**
     * The sounds this mob's getters produce (shared generic vanilla sounds
     * filtered out), followed by every sound named after its type, in
     * stable order without duplicates.
     */
    public static List<ResourceLocation> of(final LivingEntity mob,
                                            final java.util.Collection<ResourceLocation> known) {
        final Set<ResourceLocation> out = new java.util.LinkedHashSet<>();
        for (final java.lang.reflect.Method m : getters(mob.getClass())) {
            // Repeated results collapse in the LinkedHashSet, so six calls only widen the chance
            // of catching random picks.
            for (int i = 0; i < 6; i++) {
                final SoundEvent sound = call(mob, m);
                if (sound != null && !shared(sound.getLocation())) out.add(sound.getLocation());
            }
        }
        // Named sounds come after getter results. A sound found both ways keeps its getter
        // position.
        out.addAll(named(EntityType.getKey(mob.getType()), known));
        return new ArrayList<>(out);
    }

    /** Every sound named for this mob type, from the registry and the given extras, sorted. */
    public static List<ResourceLocation> named(final ResourceLocation type,
                                               final java.util.Collection<ResourceLocation> known) {
        final List<ResourceLocation> named = new ArrayList<>();
        for (final ResourceLocation id : BuiltInRegistries.SOUND_EVENT.keySet()) {
            if (namedAfter(id, type)) named.add(id);
        }
        for (final ResourceLocation id : known) {
            // Extras count only if named after the type and not already listed.
            if (namedAfter(id, type) && !named.contains(id)) named.add(id);
        }
        // Every id here shares the type's namespace, so this orders by path.
        named.sort(ResourceLocation::compareTo);
        return named;
    }

    private static SoundEvent call(final LivingEntity mob, final java.lang.reflect.Method m) {
        try {
            // Getters with one parameter were limited to DamageSource, so a generic damage source
            // is all that is passed.
            final Object[] args = m.getParameterCount() == 0 ? new Object[0]
                    : new Object[]{mob.level().damageSources().generic()};
            final Object r = m.invoke(mob, args);
            return r instanceof SoundEvent s ? s : null;
        } catch (final Throwable ignored) {
            return null;
        }
    }

    /** The accessible no-arg-or-DamageSource sound getters up a class's chain. */
    private static List<java.lang.reflect.Method> getters(final Class<?> type) {
        return GETTERS.computeIfAbsent(type, t -> {
            final List<java.lang.reflect.Method> found = new ArrayList<>();
            final Set<String> seen = new java.util.HashSet<>();
            // Stops before Entity, so Entity's own getters are never called.
            for (Class<?> cls = t; cls != null && cls != Entity.class && cls != Object.class;
                 cls = cls.getSuperclass()) {
                for (final java.lang.reflect.Method m : cls.getDeclaredMethods()) {
                    if (java.lang.reflect.Modifier.isStatic(m.getModifiers())
                            || m.isSynthetic() || m.isBridge()
                            || !SoundEvent.class.isAssignableFrom(m.getReturnType())) {
                        continue;
                    }
                    // Only parameterless or DamageSource-only getters, the most derived one per name and arity.
                    final Class<?>[] p = m.getParameterTypes();
                    // Subclasses are scanned first, so the key (e.g. "getHurtSound1") lets an
                    // override hide the parent's declaration.
                    if (p.length > 1 || (p.length == 1 && p[0] != DamageSource.class)
                            || !seen.add(m.getName() + p.length)) continue;
                    try {
                        // setAccessible can throw a RuntimeException under module rules. Such
                        // methods are skipped.
                        m.setAccessible(true);
                    } catch (final RuntimeException closed) {
                        continue;
                    }
                    found.add(m);
                }
            }
            // Ambient, then hurt, then death, then the rest. The sort is stable, so ties keep
            // discovery order.
            found.sort(java.util.Comparator.comparingInt(MobSounds::rank));
            return found;
        });
    }

    private static int rank(final java.lang.reflect.Method m) {
        return switch (m.getName()) {
            case "getAmbientSound", "m_7515_" -> 0;
            case "getHurtSound", "m_7975_" -> 1;
            case "getDeathSound", "m_5592_" -> 2;
            default -> 3;
        };
    }

    private static boolean shared(final ResourceLocation id) {
        if (!id.getNamespace().equals("minecraft")) return false;
        for (final String prefix : SHARED) {
            if (id.getPath().startsWith(prefix)) return true;
        }
        return false;
    }

    /** Entity type paths per namespace, cached for telling apart mobs whose names share a prefix. */
    private static final java.util.Map<String, List<String>> MOBS = new java.util.concurrent.ConcurrentHashMap<>();

    static boolean namedAfter(final ResourceLocation sound, final ResourceLocation type) {
        if (!sound.getNamespace().equals(type.getNamespace())) return false;
        // "entity.cow.ambient" gives [entity, cow, ambient]. A path made only of separators gives
        // no parts.
        final String[] parts = sound.getPath().split("[./]");
        if (parts.length == 0) return false;
        switch (parts[0]) {
            // Top-level roots that only ever mean "shared".
            case "block", "blocks", "item", "items", "music", "music_disc", "ui", "ambient", "weather" -> {
                return false;
            }
            default -> {}
        }
        // Under an entity/mob root only the part right after it may name the mob;
        // otherwise any part of the path may.
        final boolean entity = parts[0].equals("entity") || parts[0].equals("entities")
                || parts[0].equals("mob") || parts[0].equals("mobs");
        // Under an entity root only index 1 is tried: "entity.cow.ambient" names cow, but
        // "entity.foo.cow" does not. Otherwise any part may, as in "cow.moo".
        for (int i = entity ? 1 : 0; i < (entity ? Math.min(2, parts.length) : parts.length); i++) {
            if (names(parts[i], type)) return true;
        }
        return false;
    }

    /**
     * The mob's name exactly or followed by a `_` suffix, except where a
     * longer name of another mob in the same namespace matches there instead.
     */
    private static boolean names(final String part, final ResourceLocation type) {
        final String mob = type.getPath();
        if (part.equals(mob)) return true;
        // Type zombie: "zombie_hurt" matches, but "zombie_villager" or "zombie_villager_hurt" does
        // not if zombie_villager is an entity in that namespace.
        if (!part.startsWith(mob + "_")) return false;
        // Built on first need per namespace and never refreshed afterwards.
        final List<String> others = MOBS.computeIfAbsent(type.getNamespace(), ns -> {
            final List<String> out = new ArrayList<>();
            for (final ResourceLocation id : BuiltInRegistries.ENTITY_TYPE.keySet()) {
                if (id.getNamespace().equals(ns)) out.add(id.getPath());
            }
            return out;
        });
        for (final String other : others) {
            if (other.length() > mob.length() && other.startsWith(mob + "_")
                    && (part.equals(other) || part.startsWith(other + "_"))) {
                return false;
            }
        }
        return true;
    }

    /** A human-ish label: the sound's own name with the mob's name struck out. */
    public static String label(final ResourceLocation sound, final ResourceLocation type) {
        final List<String> name = List.of(type.getPath().split("[._/\\-]"));
        final List<String> words = new ArrayList<>(List.of(sound.getPath().split("[._/\\-]")));
        // Only the first run of the mob's words is struck. Sound "entity.zombie_villager.ambient"
        // with type zombie_villager leaves [entity, ambient], which becomes "Ambient".
        for (int i = 0; i + name.size() <= words.size(); i++) {
            if (words.subList(i, i + name.size()).equals(name)) {
                words.subList(i, i + name.size()).clear();
                break;
            }
        }
        words.removeIf(w -> w.isEmpty() || w.equals("entity") || w.equals("mob") || w.equals("sound")
                || w.equals("sounds") || w.equals(type.getNamespace()));
        // Fallback when nothing but the mob's name and filler words remains.
        if (words.isEmpty()) return "Call";
        final StringBuilder out = new StringBuilder();
        for (final String w : words) {
            if (out.length() > 0) out.append(' ');
            out.append(w.substring(0, 1).toUpperCase(java.util.Locale.ROOT)).append(w.substring(1));
        }
        return out.toString();
    }
}
