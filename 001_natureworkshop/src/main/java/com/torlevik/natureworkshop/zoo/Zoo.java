/*
 * Holds the zoo's deferred registers for particle types, blocks, items and block entity types. It
 * registers the catalogue item and the soundboard's block, block item and block entity type. The
 * stack data and sampling methods pass straight through to com.torlevik.zoosigns.Zoo. habitats
 * merges two biome sources into one ordered list. init must run with the mod bus before any holder
 * here has a value.
 */
package com.torlevik.natureworkshop.zoo;

import com.torlevik.natureworkshop.NatureWorkshop;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.jetbrains.annotations.Nullable;

/**
 * The zoo's registers (catalogue, soundboard) and the stack data and sampling
 * helpers, which Zoo Signs already holds and this class hands on to.
 */
public final class Zoo
{
    /**
     * Only static members; never instantiated.
     */
    private Zoo() {}

    /**
     * This class adds no entries to PARTICLES, but init still hands it to the bus.
     */
    public static final DeferredRegister<ParticleType<?>> PARTICLES =
            DeferredRegister.create(Registries.PARTICLE_TYPE, NatureWorkshop.MODID);
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(Registries.BLOCK, NatureWorkshop.MODID);
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(Registries.ITEM, NatureWorkshop.MODID);
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, NatureWorkshop.MODID);

    /**
     * The catalogue never stacks.
     */
    public static final DeferredHolder<Item, CatalogueItem> CATALOGUE = ITEMS.register("catalogue",
            () -> new CatalogueItem(new Item.Properties().stacksTo(1)));

    public static final DeferredHolder<Block, SoundboardBlock> SOUNDBOARD = BLOCKS.register("soundboard",
            () -> new SoundboardBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOD).strength(1.0f).sound(SoundType.WOOD)));
    /**
     * The block item lets the soundboard be held and placed.
     */
    public static final DeferredHolder<Item, BlockItem> SOUNDBOARD_ITEM = ITEMS.register("soundboard",
            () -> new BlockItem(SOUNDBOARD.get(), new Item.Properties()));
    /**
     * The soundboard is the only block this entity type accepts. The supplier calls
     * SOUNDBOARD.get(), so it depends on blocks being registered first.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SoundboardBlockEntity>> SOUNDBOARD_ENTITY =
            BLOCK_ENTITIES.register("soundboard",
                    () -> BlockEntityType.Builder.of(SoundboardBlockEntity::new, SOUNDBOARD.get()).build(null));

    /**
     * Hands all four registers to the mod event bus.
     */
    public static void init(final IEventBus bus) {
        PARTICLES.register(bus);
        BLOCKS.register(bus);
        ITEMS.register(bus);
        BLOCK_ENTITIES.register(bus);
    }

    /** Biome ids the kind lives in: its mod's spawn rules first, then biomes it was seen spawning in. */
    public static List<String> habitats(final MinecraftServer server, final EntityType<?> type) {
        // The LinkedHashSet keeps spawn-rule biomes first, in their own order, and drops repeats.
        // For example, rules [plains, forest] plus sightings [forest, swamp] give [plains, forest,
        // swamp].
        final Set<String> out = new LinkedHashSet<>(ModSpawnRules.biomes(server, type));
        // Sightings are looked up by the entity type's registry id as a string, such as
        // "minecraft:cow".
        out.addAll(Sightings.get(server).of(BuiltInRegistries.ENTITY_TYPE.getKey(type).toString()));
        // Returns a new ArrayList built from the set, not the set itself.
        return new ArrayList<>(out);
    }

    public static CompoundTag data(final ItemStack stack) {
        return com.torlevik.zoosigns.Zoo.data(stack);
    }

    public static void setData(final ItemStack stack, final CompoundTag tag) {
        com.torlevik.zoosigns.Zoo.setData(stack, tag);
    }

    /**
     * Returns null when the delegate has no sample, as the annotation allows.
     */
    public static @Nullable CompoundTag sample(final ServerLevel level, final EntityType<?> type, final BlockPos at) {
        return com.torlevik.zoosigns.Zoo.sample(level, type, at);
    }
}
