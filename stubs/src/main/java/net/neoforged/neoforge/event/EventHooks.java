// Stand-in for NeoForge's EventHooks: the game-side calls that post events before acting.
package net.neoforged.neoforge.event;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;
import net.neoforged.neoforge.event.level.block.CropGrowEvent;

public class EventHooks {
	/** Posts FinalizeSpawnEvent; unless cancelled, finalizes the mob. */
	public static SpawnGroupData finalizeMobSpawn(Mob mob, ServerLevel level, DifficultyInstance difficulty,
			MobSpawnType type, SpawnGroupData data) {
		if (NeoForge.EVENT_BUS.post(new FinalizeSpawnEvent(mob, level, type)).isCanceled()) return data;
		return mob.finalizeSpawn(level, difficulty, type, data);
	}

	/** Asked by growing plants before each growth step. */
	public static boolean canCropGrow(Level level, BlockPos pos, BlockState state) {
		return NeoForge.EVENT_BUS.post(new CropGrowEvent.Pre(level, pos, state)).getResult()
				!= CropGrowEvent.Pre.Result.DO_NOT_GROW;
	}
}
