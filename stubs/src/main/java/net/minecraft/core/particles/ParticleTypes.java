// Stand-in for Minecraft's ParticleTypes: the particle kinds the code names, registered by id.
package net.minecraft.core.particles;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Registers only six kinds, none with a codec, while Minecraft's ParticleTypes registers many more
 * and each of its kinds carries codecs.
 */
public class ParticleTypes {
    public static final SimpleParticleType CRIT = register("crit", new SimpleParticleType());
    public static final SimpleParticleType ELECTRIC_SPARK = register("electric_spark", new SimpleParticleType());
    public static final SimpleParticleType HAPPY_VILLAGER = register("happy_villager", new SimpleParticleType());
    public static final ParticleType<ItemParticleOption> ITEM = register("item", new ParticleType<>() {});
    public static final SimpleParticleType NOTE = register("note", new SimpleParticleType());
    public static final SimpleParticleType SMOKE = register("smoke", new SimpleParticleType());

    private static <T extends ParticleType<?>> T register(String name, T type) {
        return BuiltInRegistries.PARTICLE_TYPE.register(ResourceLocation.withDefaultNamespace(name), type);
    }
}
