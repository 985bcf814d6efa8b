package com.torlevik.natureworkshop.rock;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Rockwork registration, stone id handling and the tray packet handler.
 */
public final class Rocks {
    private Rocks() {}

    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(Registries.BLOCK, "natureworkshop");
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(Registries.ITEM, "natureworkshop");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "natureworkshop");

    /** The single block that holds all placed rockwork. */
    public static final DeferredHolder<Block, RockBlock> ROCK = BLOCKS.register("rockwork",
            () -> new RockBlock(BlockBehaviour.Properties.of().mapColor(MapColor.STONE)
                    .strength(0.8f).sound(SoundType.STONE).noOcclusion()));

    /** One item for every stone, size and shape; the difference lives on the stack. */
    public static final DeferredHolder<Item, RockItem> ROCK_ITEM = ITEMS.register("rockwork",
            () -> new RockItem(new Item.Properties()));

    /**
     * ROCK.get() runs only when block entity types register, by which time blocks are already
     * registered.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RockBlockEntity>> ROCK_ENTITY =
            BLOCK_ENTITIES.register("rockwork",
                    () -> BlockEntityType.Builder.of(RockBlockEntity::new, ROCK.get()).build(null));

    /** Known stone ids; the first is the fallback default. */
    public static final String[] STONES = {
        "minecraft:stone", "minecraft:cobblestone", "minecraft:mossy_cobblestone",
        "minecraft:andesite", "minecraft:granite", "minecraft:diorite",
        "minecraft:deepslate", "minecraft:cobbled_deepslate", "minecraft:tuff",
        "minecraft:calcite", "minecraft:sandstone", "minecraft:red_sandstone",
        "minecraft:blackstone", "minecraft:basalt", "minecraft:dripstone_block",
        "minecraft:end_stone",
    };

    /**
     * All three registers must be attached to the mod event bus, or the holders above never
     * resolve.
     */
    public static void init(IEventBus bus) {
        BLOCKS.register(bus);
        ITEMS.register(bus);
        BLOCK_ENTITIES.register(bus);
    }

    /**
     * A stone id we will actually build from: it must parse, name a registered
     * block, and pass {@link #usable}. Anything else becomes the default stone.
     */
    public static String stone(String id) {
        // A null id is parsed as an empty string, and tryParse yields null for anything malformed.
        ResourceLocation key = ResourceLocation.tryParse(id == null ? "" : id);
        if (key != null && BuiltInRegistries.BLOCK.containsKey(key)
                && usable(BuiltInRegistries.BLOCK.get(key))) {
            // The returned id is the parsed form, so an id without a namespace comes back with the
            // default namespace.
            return key.toString();
        }
        // Every rejected id falls back to plain stone.
        return STONES[0];
    }

    /** Whether a block may stand in for rock at all — rendered as a model, not air and not rockwork. */
    public static boolean usable(Block block) {
        BlockState state = block.defaultBlockState();
        // RockBlock is excluded so a bag can never be made of rockwork, and non-MODEL shapes
        // exclude blocks with no block model to copy.
        return !state.isAir() && state.getRenderShape() == RenderShape.MODEL
                && !(block instanceof RockBlock);
    }

    /** The stone block for a stone id, falling back to plain stone the same way. */
    public static Block stoneBlock(String id) {
        ResourceLocation key = ResourceLocation.tryParse(stone(id));
        return key == null ? Blocks.STONE : BuiltInRegistries.BLOCK.get(key);
    }

    /**
     * Applies a tray packet's stone, size and shape to the rock bag in the given
     * hand; does nothing if that hand holds no rock bag.
     */
    public static void tray(ServerPlayer player, CompoundTag data) {
        // A missing "Main" flag selects the off hand.
        ItemStack stack =
                player.getItemInHand(data.getBoolean("Main")
                        ? InteractionHand.MAIN_HAND
                        : InteractionHand.OFF_HAND);
        // Packet values go through set, which re-validates the stone and clamps size and shape. A
        // missing "Size" reads 0 and becomes 2.
        if (!(stack.getItem() instanceof RockItem)) return;
        RockItem.set(stack, data.getString("Stone"), data.getInt("Size"), data.getInt("Shape"));
    }
}
