// Stand-in for Minecraft's BuiltInRegistries: the real registries, listed in REGISTRY. Vanilla entries
// register themselves when their constant class (Blocks, Items, SoundEvents, ...) is loaded.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.material.Fluid;

/**
 * Holds only nine registries under the root, while Minecraft's BuiltInRegistries holds many more;
 * there, biomes and configured features live in per-world data registries rather than here.
 */
public class BuiltInRegistries {
    public static final Registry<Registry<?>> REGISTRY =
            new Registry<>(ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("root")), null);
    public static final Registry<Block> BLOCK = make(Registries.BLOCK, "air");
    public static final Registry<Item> ITEM = make(Registries.ITEM, "air");
    public static final Registry<Fluid> FLUID = make(Registries.FLUID, "empty");
    public static final Registry<EntityType<?>> ENTITY_TYPE = make(Registries.ENTITY_TYPE, "pig");
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = make(Registries.BLOCK_ENTITY_TYPE, null);
    public static final Registry<SoundEvent> SOUND_EVENT = make(Registries.SOUND_EVENT, null);
    public static final Registry<ParticleType<?>> PARTICLE_TYPE = make(Registries.PARTICLE_TYPE, null);
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = make(Registries.CREATIVE_MODE_TAB, null);
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = make(Registries.DATA_COMPONENT_TYPE, null);

    private static <T> Registry<T> make(ResourceKey<Registry<T>> key, String defaultPath) {
        Registry<T> r = new Registry<>(key, defaultPath == null ? null : ResourceLocation.withDefaultNamespace(defaultPath));
        REGISTRY.register(key.location(), r);
        return r;
    }
}
