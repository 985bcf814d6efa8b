/*
 * Using the clippers on a randomly ticking block toggles clipping for the whole vertical run of
 * that block through ClippedPlants. On the server it reads whether the clicked spot is clipped,
 * collects the run, clips or unclips every position in it, then plays a sound, sends particles and
 * tells the player the result. A block that does not tick randomly only gets a notice.
 */
package com.torlevik.natureworkshop.clippers;

import com.torlevik.zoosigns.Notices;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** Plant clippers: stop or re-enable a plant's growth along its column. */
public class PlantClippersItem extends Item {

	/**
	 * Cap on positions in one run, counting the clicked block and both directions together.
	 */
	private static final int REACH = 96;

	public PlantClippersItem(Properties properties) {
		super(properties);
	}

	@Override
	public InteractionResult useOn(UseOnContext ctx) {
		BlockPos pos = ctx.getClickedPos();
		BlockState state = ctx.getLevel().getBlockState(pos);
		if (!state.isRandomlyTicking()) {
			if (!ctx.getLevel().isClientSide && ctx.getPlayer() != null)
				Notices.tell(ctx.getPlayer(), Component.translatable("message.natureworkshop.clippers_nothing"), true);
			return InteractionResult.sidedSuccess(ctx.getLevel().isClientSide);
		}
		if (ctx.getLevel() instanceof ServerLevel level) {
			ClippedPlants clipped = ClippedPlants.of(level);
			// Only the clicked position decides the direction, so a run with some clipped and some
			// free blocks ends up all clipped or all unclipped.
			boolean stop = !clipped.has(pos);
			List<BlockPos> plant = plant(level, pos, state.getBlock());
			for (BlockPos p : plant) {
				if (stop) clipped.clip(p, state.getBlock());
				else clipped.unclip(p);
			}
			level.playSound(null, pos, stop ? SoundEvents.SHEEP_SHEAR : SoundEvents.CROP_PLANTED,
					SoundSource.PLAYERS, 0.8F, stop ? 1.3F : 1.0F);
			// Particles go to at most the first 24 positions, the clicked block and the upward run
			// first.
			for (int i = 0; i < plant.size() && i < 24; i++) {
				BlockPos p = plant.get(i);
				level.sendParticles(stop ? ParticleTypes.CRIT : ParticleTypes.HAPPY_VILLAGER,
						p.getX() + 0.5, p.getY() + 0.5, p.getZ() + 0.5, 3, 0.25, 0.25, 0.25, 0.0);
			}
			if (ctx.getPlayer() != null)
				Notices.tell(ctx.getPlayer(), Component.translatable(stop
						? "message.natureworkshop.clippers_stopped"
						: "message.natureworkshop.clippers_growing", state.getBlock().getName()), true);
			return InteractionResult.CONSUME;
		}
		return InteractionResult.SUCCESS;
	}

	private static List<BlockPos> plant(ServerLevel level, BlockPos start, Block block) {
		List<BlockPos> out = new ArrayList<>();
		out.add(start);
		// Up is scanned first and shares the cap, so with 100 matching blocks above, the run takes
		// the clicked block and 95 above, and none below.
		for (Direction d : new Direction[]{Direction.UP, Direction.DOWN}) {
			BlockPos p = start.relative(d);
			while (out.size() < REACH && level.getBlockState(p).is(block)) {
				out.add(p);
				p = p.relative(d);
			}
		}
		return out;
	}

	@Override
	public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> lines, TooltipFlag flag) {
		super.appendHoverText(stack, context, lines, flag);
		lines.add(Component.translatable("item.natureworkshop.plant_clippers.hint").withStyle(ChatFormatting.GRAY));
	}
}
