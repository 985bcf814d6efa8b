/*
 * Client-only mod-bus wiring for the perches. models clears both quad caches and wraps the baked
 * block models of bird_perch and bat_crevice. colours registers one handler per block that answers
 * the custom tint indices the two models stamp on their quads. open shows PerchScreen for a perch
 * block entity in the client level.
 */
package com.torlevik.natureworkshop.perch.client;

import com.torlevik.natureworkshop.perch.PerchBlockEntity;
import com.torlevik.natureworkshop.perch.Perches;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;

/**
 * Client-only wiring for the perches: their models, their colours, and the screen
 * they are told through.
 */
@EventBusSubscriber(modid = "natureworkshop", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class PerchClient {

	private PerchClient() {}

	/**
	 * Wrap the baked block models of both perches, leaving the inventory models
	 * alone, and drop any quads cached from the previous bake.
	 */
	@SubscribeEvent
	public static void models(final ModelEvent.ModifyBakingResult event) {
		// Cleared first so that quads built against the previous atlas are never served after a
		// resource reload.
		BranchModel.forget();
		CreviceModel.forget();
		for (final Map.Entry<ModelResourceLocation, BakedModel> e : event.getModels().entrySet()) {
			// Skips other namespaces and the inventory variant, so item models keep their plain
			// baked model.
			if (!e.getKey().id().getNamespace().equals("natureworkshop")
					|| "inventory".equals(e.getKey().variant())) {
				continue;
			}
			final String path = e.getKey().id().getPath();
			// Matching on the path alone wraps every blockstate variant of the block, each in its
			// own wrapper.
			if (path.equals("bird_perch")) {
				e.setValue(new BranchModel(e.getValue()));
			} else if (path.equals("bat_crevice")) {
				e.setValue(new CreviceModel(e.getValue()));
			}
		}
	}

	/**
	 * Colour the branch from the bark and leaves it was told or guessed, and the
	 * crevice from the block above it.
	 */
	@SubscribeEvent
	public static void colours(final RegisterColorHandlersEvent.Block event) {
		// Returns -1, meaning no tint, without a level, a position or a perch block entity there.
		event.register((state, level, pos, tint) -> {
			if (level == null || pos == null
					|| !(level.getBlockEntity(pos) instanceof PerchBlockEntity be)) {
				return -1;
			}
			// Picks bark and leaves the same way BranchModel.getModelData does, so the colours
			// follow the textures chosen for the quads.
			final BlockState[] look = be.told() ? new BlockState[] { be.bark(), be.leaves() }
					: BranchModel.guess(level, pos, state);
			// Leaves are coloured with tint index 0. When no leaves are set, the later checks
			// cannot match LEAF_TINT, so the handler ends at -1.
			if (tint == BranchModel.LEAF_TINT && look[1] != null) {
				return Minecraft.getInstance().getBlockColors().getColor(look[1], level, pos, 0);
			}
			// Asks the bark block's own colour handler with the tint index of its north face,
			// which the model used for the side sprite.
			if (tint == BranchModel.BARK_SIDE_TINT) {
				return Minecraft.getInstance().getBlockColors().getColor(look[0], level, pos,
						BranchModel.tint(look[0], Direction.NORTH));
			}
			if (tint == BranchModel.BARK_END_TINT) {
				return Minecraft.getInstance().getBlockColors().getColor(look[0], level, pos,
						BranchModel.tint(look[0], Direction.UP));
			}
			return -1;
		}, Perches.BIRD_PERCH.get());

		// Reads the block above straight from the level rather than from the model's HOST data,
		// and answers only HOST_TINT.
		event.register((state, level, pos, tint) -> {
			if (tint != CreviceModel.HOST_TINT || level == null || pos == null) {
				return -1;
			}
			final BlockPos above = pos.above();
			// Passes the host's own bottom-face tint index, so the host is coloured as if its
			// underside were drawn.
			return Minecraft.getInstance().getBlockColors()
					.getColor(level.getBlockState(above), level, above,
							BranchModel.tint(level.getBlockState(above), Direction.DOWN));
		}, Perches.BAT_CREVICE.get());
	}

	/**
	 * Does nothing when there is no client level or no perch block entity at the position.
	 */
	public static void open(final BlockPos pos) {
		final Minecraft mc = Minecraft.getInstance();
		if (mc.level != null && mc.level.getBlockEntity(pos) instanceof PerchBlockEntity be) {
			mc.setScreen(new PerchScreen(pos, be));
		}
	}
}
