// Stand-in for Minecraft's ParticleOptions: what a particle request names.
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
