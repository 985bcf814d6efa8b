package com.torlevik.natureworkshop.keeper;

import com.torlevik.natureworkshop.NatureWorkshop;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/** The hold a keeper puts on an animal while its chart is open: it stays where it stands until
 *  the chart closes or the keeper leaves the game. */
@EventBusSubscriber(modid = NatureWorkshop.MODID)
public final class Holding {

	/** Held animal to the keeper holding it; one animal per keeper. */
	private static final Map<Mob, ServerPlayer> HELD = new WeakHashMap<>();

	private Holding() {}

	static void hold(ServerPlayer keeper, Mob animal) {
		release(keeper);
		HELD.put(animal, keeper);
		animal.getNavigation().stop();
	}

	/** Lets go of whatever this keeper holds. */
	public static void release(ServerPlayer keeper) {
		HELD.values().removeIf(p -> p == keeper);
	}

	@SubscribeEvent
	public static void onTick(EntityTickEvent.Post event) {
		if (!(event.getEntity() instanceof Mob mob) || mob.level().isClientSide) return;
		ServerPlayer keeper = HELD.get(mob);
		if (keeper == null) return;
		if (keeper.isRemoved() || !mob.isAlive()) {
			HELD.remove(mob);
			return;
		}
		mob.getNavigation().stop();
	}
}
