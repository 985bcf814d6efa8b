// Stand-in for Minecraft's Fluids: empty and water, registered and tagged on class load.
package net.minecraft.world.level.material;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.block.Blocks;

/**
 * Lacks Minecraft's lava and flowing fluids.
 */
public class Fluids {
    public static final Fluid EMPTY = register("empty", new Fluid(null));
    public static final Fluid WATER = register("water", new Fluid(() -> Blocks.WATER.defaultBlockState()));

    static {
        BuiltInRegistries.FLUID.tag(FluidTags.WATER, WATER);
    }

    private static Fluid register(String name, Fluid fluid) {
        return BuiltInRegistries.FLUID.register(ResourceLocation.withDefaultNamespace(name), fluid);
    }
}
