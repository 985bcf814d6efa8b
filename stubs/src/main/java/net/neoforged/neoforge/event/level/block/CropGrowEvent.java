// Stand-in for NeoForge's CropGrowEvent: Pre is asked before a plant grows; DO_NOT_GROW stops it.
package net.neoforged.neoforge.event.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.Event;

/**
 * Extends Event, not BlockEvent as in NeoForge, so BlockEvent listeners never receive it here.
 */
public abstract class CropGrowEvent extends Event {
	private final Level level;
	private final BlockPos pos;
	private final BlockState state;

	protected CropGrowEvent(Level level, BlockPos pos, BlockState state) {
		this.level = level;
		this.pos = pos;
		this.state = state;
	}

	public Level getLevel() {
		return level;
	}

	public BlockPos getPos() {
		return pos;
	}

	public BlockState getState() {
		return state;
	}

	public static class Pre extends CropGrowEvent {
		private Result result = Result.DEFAULT;

		public Pre(Level level, BlockPos pos, BlockState state) {
			super(level, pos, state);
		}

		public Result getResult() {
			return result;
		}

		public void setResult(Result result) {
			this.result = result;
		}

		public enum Result {
			GROW, DEFAULT, DO_NOT_GROW
		}
	}
}
