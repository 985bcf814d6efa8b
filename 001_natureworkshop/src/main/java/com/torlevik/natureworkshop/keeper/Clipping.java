package com.torlevik.natureworkshop.keeper;

import com.torlevik.natureworkshop.NatureWorkshop;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

import org.jetbrains.annotations.Nullable;

/** Keeps a mob below a chosen Y level. */
@EventBusSubscriber(modid = NatureWorkshop.MODID)
public final class Clipping {

	/**
	 * Ceiling Y stored in persistent data. Absence means the mob roams freely.
	 */
	private static final String CLIPPED = "terrariums:clipped_y";

	private Clipping() {}

	/** The ceiling Y the mob is held at, or null when it may roam freely. */
	@Nullable
	public static Integer limit(Entity e) {
		return e.getPersistentData().contains(CLIPPED) ? e.getPersistentData().getInt(CLIPPED) : null;
	}

	public static void set(Entity e, @Nullable Integer y) {
		// Cleared on every set, so the older key disappears the first time a mob's clip is
		// changed.
		e.getPersistentData().remove("terrariums:clipped"); // older flag, replaced by the Y
		if (y == null) e.getPersistentData().remove(CLIPPED);
		else e.getPersistentData().putInt(CLIPPED, y);
	}

	static void openChart(ServerPlayer player, LivingEntity animal) {
		CompoundTag data = new CompoundTag();
		data.putString("Kind", "clip");
		data.putInt("Entity", animal.getId());
		Integer limit = limit(animal);
		data.putBoolean("Free", limit == null);
		// The default suggestion is 8 above the mob's floored Y. For example, a mob at Y 64.3
		// shows 72.
		data.putInt("Y", limit == null ? (int) Math.floor(animal.getY()) + 8 : limit);
		data.putInt("Ground", player.getBlockY());
		Keepers.open(player, data);
	}

	/** Keep-chart result: the clip plane the player marked. */
	static void edit(ServerPlayer player, CompoundTag data) {
		Mob animal = Keepers.animal(player, data.getInt("Entity"));
		if (animal == null) return;
		int floor = animal.level().getMinBuildHeight();
		int ceiling = animal.level().getMaxBuildHeight();
		set(animal, data.getBoolean("Free") ? null : Math.max(floor, Math.min(ceiling, data.getInt("Y"))));
	}

	/** Consecutive checks a mob has spent stuck near the plane. */
	private static final Map<Mob, Integer> UNDER = new WeakHashMap<>();

	/** Recovers a mob stuck under the plane, and otherwise keeps its move destination
	 *  under it. */
	public static void beforeMove(Mob mob) {
		if (mob.level().isClientSide || mob.isPassenger()) return;
		Integer clipped = limit(mob);
		if (clipped == null) return;
		// Destinations at or below half a block under the ceiling are left alone. For example, a
		// ceiling of 70 gives top 69.5.
		double top = clipped - 0.5;
		MoveControl move = mob.getMoveControl();
		if (!move.hasWanted()) return;
		if (move.getWantedY() <= top) { // destination already under the plane
			UNDER.remove(mob);
			return;
		}
		double dx = move.getWantedX() - mob.getX();
		double dz = move.getWantedZ() - mob.getZ();
		Vec3 going = mob.getDeltaMovement();
		// "under" means the destination is within 1.5 blocks horizontally (2.25 is 1.5 squared)
		// and the mob is above top - 1.5. "held" means horizontal speed is below 0.02 blocks per
		// tick (0.0004 is 0.02 squared).
		boolean under = dx * dx + dz * dz < 2.25 && mob.getY() > top - 1.5;
		boolean held = going.x * going.x + going.z * going.z < 0.0004;
		if (!under && !held) {
			UNDER.remove(mob);
		} else if (UNDER.merge(mob, 1, Integer::sum) > 4) {
			// Stuck for several checks: stop its moving goals and navigation, and aim it
			// just under the plane.
			UNDER.remove(mob);
			mob.goalSelector.getAvailableGoals().stream()
					.filter(g -> g.isRunning() && g.getFlags().contains(Goal.Flag.MOVE))
					.toList().forEach(WrappedGoal::stop);
			mob.getNavigation().stop();
			// Aims eight ticks of current horizontal motion ahead and one block below top, to pull
			// the mob clear of the plane.
			move.setWantedPosition(mob.getX() + mob.getDeltaMovement().x * 8.0, top - 1.0,
					mob.getZ() + mob.getDeltaMovement().z * 8.0, move.getSpeedModifier());
			return;
		}
		// Hold the destination under the plane; horizontal intent stays intact.
		move.setWantedPosition(move.getWantedX(), top, move.getWantedZ(), move.getSpeedModifier());
	}

	/** The plane clamp: caps upward movement near the plane, teleporting only on a large
	 *  overshoot. */
	@SubscribeEvent
	public static void onTick(EntityTickEvent.Post event) {
		Entity e = event.getEntity();
		if (e.level().isClientSide || !(e instanceof Mob mob) || mob.isPassenger()) return;
		Integer clipped = limit(mob);
		if (clipped == null) return;
		double limit = clipped;

		// Re-aim path targets above the plane to just below it.
		BlockPos target = mob.getNavigation().getTargetPos();
		// Only every 10 ticks, so a path target above the ceiling is not recomputed each tick. The
		// new target sits one block under the ceiling.
		if (target != null && target.getY() > limit && mob.tickCount % 10 == 0)
			mob.getNavigation().moveTo(target.getX() + 0.5, limit - 1.0, target.getZ() + 0.5, 1.0);

		// Above the plane: force downward motion, and teleport back on a gross break-through.
		Vec3 v = mob.getDeltaMovement();
		// There is half a block of tolerance above the ceiling. Past it, vertical speed is forced
		// to at least 0.1 downward.
		if (mob.getY() > limit + 0.5) {
			mob.setDeltaMovement(v.x, Math.min(v.y, -0.1), v.z);
			// Only a break-through of more than 3 blocks teleports the mob, back to exactly the
			// ceiling Y with its rotation kept.
			if (mob.getY() > limit + 3.0)
				mob.moveTo(mob.getX(), limit, mob.getZ(), mob.getYRot(), mob.getXRot());
		} else if (mob.getY() > limit - 0.6 && v.y > 0.0) {
			// Just below the plane: stop any climb.
			mob.setDeltaMovement(v.x, 0.0, v.z);
		}
	}
}
