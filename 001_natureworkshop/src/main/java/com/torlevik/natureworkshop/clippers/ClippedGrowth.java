/*
 * Stops crop growth on the server wherever the per-level ClippedPlants record says it should stop,
 * by answering the pre-growth event with DO_NOT_GROW.
 */
package com.torlevik.natureworkshop.clippers;

import com.torlevik.natureworkshop.NatureWorkshop;

import net.minecraft.server.level.ServerLevel;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.block.CropGrowEvent;

/** Holds back the growth of plants cut with the clippers. */
@EventBusSubscriber(modid = NatureWorkshop.MODID)
public final class ClippedGrowth {

	private ClippedGrowth() {}

	@SubscribeEvent
	public static void onGrow(CropGrowEvent.Pre event) {
		// Client levels are skipped because ClippedPlants is looked up per server level; when
		// stops is false, the result is left alone and growth goes ahead as usual.
		if (event.getLevel() instanceof ServerLevel level
				&& ClippedPlants.of(level).stops(event.getPos(), event.getState()))
			event.setResult(CropGrowEvent.Pre.Result.DO_NOT_GROW);
	}
}
