package com.torlevik.natureworkshop.keeper;

import com.torlevik.natureworkshop.NatureWorkshop;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.BabyEntitySpawnEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/** A mob's breeding and egg-laying flags, stored in its persistent data. */
@EventBusSubscriber(modid = NatureWorkshop.MODID)
public final class Breeding {

	/**
	 * Absence of a key means allowed, so untouched mobs breed and lay.
	 */
	private static final String NO_BREEDING = "terrariums:no_breeding";
	private static final String NO_EGGS = "terrariums:no_eggs";

	private Breeding() {}

	public static boolean breeds(Entity animal) {
		return !animal.getPersistentData().getBoolean(NO_BREEDING);
	}

	public static boolean lays(Entity animal) {
		return !animal.getPersistentData().getBoolean(NO_EGGS);
	}

	public static void set(Entity animal, boolean breeds, boolean lays) {
		CompoundTag data = animal.getPersistentData();
		// The key is removed rather than set to false, so a mob with both flags allowed carries no
		// extra data.
		if (breeds) data.remove(NO_BREEDING);
		else data.putBoolean(NO_BREEDING, true);
		if (lays) data.remove(NO_EGGS);
		else data.putBoolean(NO_EGGS, true);
		// Cool the animal off if it can no longer breed, so it stops seeking a mate.
		if (!breeds && animal instanceof Animal a) a.resetLove();
	}

	static void openChart(ServerPlayer player, LivingEntity animal) {
		CompoundTag data = new CompoundTag();
		data.putString("Kind", "breeding");
		// Runtime entity id, valid only while the entity stays loaded. Edit looks it up again
		// through Keepers.animal.
		data.putInt("Entity", animal.getId());
		data.putBoolean("Breeds", breeds(animal));
		data.putBoolean("Lays", lays(animal));
		Keepers.open(player, data);
	}

	/** Keep-chart result: retune the animal's breeding flags. */
	static void edit(ServerPlayer player, CompoundTag data) {
		Mob animal = Keepers.animal(player, data.getInt("Entity"));
		// Null means the animal cannot be resolved for this player, and the edit is dropped.
		if (animal == null) return;
		set(animal, data.getBoolean("Breeds"), data.getBoolean("Lays"));
	}

	/** Cancel the baby when either parent may not breed, and clear both parents' love mode. */
	@SubscribeEvent
	public static void onBaby(BabyEntitySpawnEvent event) {
		// A null parent counts as allowed. Only a known parent that may not breed cancels the
		// baby.
		if ((event.getParentA() != null && !breeds(event.getParentA()))
				|| (event.getParentB() != null && !breeds(event.getParentB()))) {
			event.setCanceled(true);
			if (event.getParentA() instanceof Animal a) a.resetLove();
			if (event.getParentB() instanceof Animal b) b.resetLove();
		}
	}

	/** Clear the love mode that feeding gives an animal that may not breed. */
	@SubscribeEvent
	public static void onFeed(PlayerInteractEvent.EntityInteract event) {
		// Only reacts on the server, and only for animals that may not breed. Breeding animals
		// keep the love mode that feeding gives.
		if (!(event.getTarget() instanceof Animal animal) || breeds(animal) || event.getLevel().isClientSide) return;
		// Deferred so it runs after the vanilla interaction.
		if (animal.getServer() != null) animal.getServer().execute(animal::resetLove);
	}

	/** Cancel an egg dropped next to a mob that may not lay eggs. */
	@SubscribeEvent
	public static void onEgg(EntityJoinLevelEvent event) {
		if (event.getLevel().isClientSide || !(event.getEntity() instanceof ItemEntity item)) return;
		if (item.getOwner() != null) return; // thrown by someone, not a laid egg
		ItemStack stack = item.getItem();
		// Accepts the vanilla egg and anything in the c:eggs item tag.
		if (!stack.is(Items.EGG) && !stack.is(ItemTags.create(ResourceLocation.fromNamespaceAndPath("c", "eggs")))) return;
		// Searches 1 block out horizontally and 1.5 vertically. Any nearby mob that may not lay
		// cancels the egg, even if a different mob laid it.
		if (!event.getLevel().getEntitiesOfClass(Mob.class, item.getBoundingBox().inflate(1.0, 1.5, 1.0),
				m -> !lays(m)).isEmpty())
			event.setCanceled(true);
	}
}
