// Stand-in for NeoForge's FinalizeSpawnEvent: posted by EventHooks.finalizeMobSpawn before a mob is finalized.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/**
 * Cancelling here only skips finalizing, and there is no setSpawnCancelled, which NeoForge's event
 * has to keep the mob from spawning at all.
 */
public class FinalizeSpawnEvent extends Event implements ICancellableEvent {
	private final Mob mob;
	private final ServerLevel level;
	private final MobSpawnType type;

	public FinalizeSpawnEvent(Mob mob, ServerLevel level, MobSpawnType type) {
		this.mob = mob;
		this.level = level;
		this.type = type;
	}

	public Mob getEntity() {
		return mob;
	}

	public ServerLevel getLevel() {
		return level;
	}

	public MobSpawnType getSpawnType() {
		return type;
	}

	public double getX() {
		return mob.getX();
	}

	public double getY() {
		return mob.getY();
	}

	public double getZ() {
		return mob.getZ();
	}
}
