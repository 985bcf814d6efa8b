// Stand-in for the terrariums library's StoredMob: stores a mob as a tag, running the mods' beforeSave hooks first.
package com.torlevik.terrariums.compat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;

public final class StoredMob {
	private static final List<Consumer<? super LivingEntity>> HOOKS = new ArrayList<>();

	private StoredMob() {}

	public static void beforeSave(Consumer<? super LivingEntity> hook) {
		HOOKS.add(hook);
	}

	/** Takes the mob out of its level and answers its saved data (with its type id). */
	public static CompoundTag store(LivingEntity mob) {
		HOOKS.forEach(hook -> hook.accept(mob));
		CompoundTag tag = new CompoundTag();
		mob.save(tag);
		mob.discard();
		return tag;
	}
}
