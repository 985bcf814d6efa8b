// Stand-in for Minecraft's ParticleOptions: a particle request (the kind of it is not asked).
package net.minecraft.core.particles;

public interface ParticleOptions {
}
