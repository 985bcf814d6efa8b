/*
 * Sets up the deferred registers for blocks, items and block entity types under the
 * "natureworkshop" namespace. It adds the lowered block, the trowel item and the lowered block's
 * entity type to them. The entity type's supplier calls LOWERED_BLOCK.get(), so it depends on
 * blocks being registered before block entity types.
 */
package com.torlevik.natureworkshop.trowel;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** The trowel and the lowered block it leaves behind. */
public final class Trowel {
    /**
     * Holds static registrations only and is never instantiated.
     */
    private Trowel() {}

    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(Registries.BLOCK, "natureworkshop");
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(Registries.ITEM, "natureworkshop");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "natureworkshop");

    /** A block shown a few pixels lower than it is; noOcclusion since it never fills the cube. */
    public static final DeferredHolder<Block, LoweredBlock> LOWERED_BLOCK = BLOCKS.register("lowered_block",
            () -> new LoweredBlock(BlockBehaviour.Properties.of().mapColor(MapColor.STONE)
                    .strength(0.6F).sound(SoundType.STONE).noOcclusion()));

    /**
     * The trowel never stacks, so each one is a separate item.
     */
    public static final DeferredHolder<Item, TrowelItem> TROWEL = ITEMS.register("trowel",
            () -> new TrowelItem(new Item.Properties().stacksTo(1)));

    /**
     * The lowered block is the only block this entity type accepts, and build(null) gives it no
     * data fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<LoweredBlockEntity>> LOWERED_ENTITY =
            BLOCK_ENTITIES.register("lowered_block", () -> BlockEntityType.Builder.of(
                    LoweredBlockEntity::new, LOWERED_BLOCK.get()).build(null));

    /**
     * Must run once with the mod event bus; until these registers fire, none of the holders above
     * have values.
     */
    public static void init(IEventBus bus) {
        BLOCKS.register(bus);
        ITEMS.register(bus);
        BLOCK_ENTITIES.register(bus);
    }
}
