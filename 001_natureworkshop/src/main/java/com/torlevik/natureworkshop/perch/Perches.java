/*
 * Registers the two perch blocks, their block items and one block-entity type shared by both under
 * the "natureworkshop" namespace through three deferred registers, and gives two helpers for
 * borrowing another block's look. The item and block-entity suppliers call the block holders'
 * get() lazily, so they rely on the blocks being registered first, and nothing is registered until
 * init hands the three registers to the mod event bus. goodBark screens a candidate bark state,
 * and leavesFor derives the matching leaves from a bark block's registry id.
 */
package com.torlevik.natureworkshop.perch;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.jetbrains.annotations.Nullable;

/** All perch content in one place: the two blocks, their items and the shared
 *  block-entity type. */
public final class Perches {

	private Perches() {}

	public static final DeferredRegister<Block> BLOCKS =
			DeferredRegister.create(Registries.BLOCK, "natureworkshop");
	public static final DeferredRegister<Item> ITEMS =
			DeferredRegister.create(Registries.ITEM, "natureworkshop");
	public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
			DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "natureworkshop");

	public static final DeferredHolder<Block, BranchBlock> BIRD_PERCH = BLOCKS.register("bird_perch",
			() -> new BranchBlock(BlockBehaviour.Properties.of()
					.mapColor(MapColor.WOOD).strength(1.0F).sound(SoundType.WOOD)
					.noOcclusion()));

	/**
	 * Unlike the perch, the crevice also has no collision, so entities pass through it.
	 */
	public static final DeferredHolder<Block, CreviceBlock> BAT_CREVICE = BLOCKS.register("bat_crevice",
			() -> new CreviceBlock(BlockBehaviour.Properties.of()
					.mapColor(MapColor.STONE).strength(1.0F).sound(SoundType.STONE)
					.noOcclusion().noCollission()));

	/**
	 * BIRD_PERCH.get() runs only inside the supplier, at item registration, after blocks are
	 * registered.
	 */
	public static final DeferredHolder<Item, BlockItem> BIRD_PERCH_ITEM = ITEMS.register("bird_perch",
			() -> new BlockItem(BIRD_PERCH.get(), new Item.Properties()));

	public static final DeferredHolder<Item, BlockItem> BAT_CREVICE_ITEM = ITEMS.register("bat_crevice",
			() -> new BlockItem(BAT_CREVICE.get(), new Item.Properties()));

	/**
	 * One type lists both blocks, so a PerchBlockEntity can sit in either; build(null) supplies no
	 * data-fixer type.
	 */
	public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<PerchBlockEntity>> PERCH_ENTITY =
			BLOCK_ENTITIES.register("perch", () -> BlockEntityType.Builder.of(
					PerchBlockEntity::new, BIRD_PERCH.get(), BAT_CREVICE.get()).build(null));

	/** Whether a block is an ordinary full, model-rendered block without a block
	 *  entity that we can copy a texture from. */
	public static boolean goodBark(BlockState state) {
		// The shape is taken from an empty getter at the origin, so the test does not depend on
		// the world; for example a slab fails the full-block check and a chest fails the
		// EntityBlock check.
		return !state.isAir()
				&& !(state.getBlock() instanceof EntityBlock)
				&& state.getRenderShape() == RenderShape.MODEL
				&& Block.isShapeFullBlock(state.getShape(EmptyBlockGetter.INSTANCE, BlockPos.ZERO));
	}

	/** The matching leaves block for a bark block, as a persistent state that won't
	 *  decay, or null. Guessed from the registry name. */
	@Nullable
	public static BlockState leavesFor(BlockState bark) {
		ResourceLocation id = BuiltInRegistries.BLOCK.getKey(bark.getBlock());
		// The "stripped_" text is removed so stripped and plain logs map to the same leaves:
		// "stripped_birch_log" becomes "birch_log", matches "_log", and yields "birch_leaves" in
		// the same namespace.
		String path = id.getPath().replace("stripped_", "");
		for (String end : new String[] { "_log", "_wood", "_stem", "_hyphae" }) {
			if (path.endsWith(end)) {
				ResourceLocation leaf = ResourceLocation
						.fromNamespaceAndPath(id.getNamespace(), path.substring(0, path.length() - end.length()) + "_leaves");
				// getOptional gives empty for an unregistered id, so a missing leaves block is
				// skipped rather than resolved to a default.
				Optional<Block> block = BuiltInRegistries.BLOCK.getOptional(leaf);
				if (block.isPresent()) {
					BlockState leaves = block.get().defaultBlockState();
					// PERSISTENT is only set when the state has it, so a leaves block without that
					// property is returned unchanged.
					return leaves.hasProperty(LeavesBlock.PERSISTENT)
							? leaves.setValue(LeavesBlock.PERSISTENT, true) : leaves;
				}
			}
		}
		// Reached when no suffix matches, as for "stone", or when no leaves block is registered
		// under the derived name.
		return null;
	}

	/**
	 * Call once with the mod event bus; each register attaches its own registration listener.
	 */
	public static void init(IEventBus bus) {
		BLOCKS.register(bus);
		ITEMS.register(bus);
		BLOCK_ENTITIES.register(bus);
	}
}
