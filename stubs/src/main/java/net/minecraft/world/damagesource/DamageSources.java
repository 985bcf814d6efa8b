// Stand-in for Minecraft's DamageSources: the damage kinds a level hands out.
package net.minecraft.world.damagesource;

public class DamageSources {
    private final DamageSource generic = new DamageSource("generic");

    public DamageSource generic() { return generic; }
}
