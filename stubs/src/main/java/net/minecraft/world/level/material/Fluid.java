// Stand-in for Minecraft's Fluid: a fluid kind with its block; tags live on the fluid registry.
package net.minecraft.world.level.material;

import java.util.function.Supplier;

import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class Fluid {
    @Nullable
    final Supplier<BlockState> block;
    private final FluidState source;

    public Fluid(@Nullable Supplier<BlockState> block) {
        this.block = block;
        this.source = new FluidState(this, block == null ? 0 : 8, false);
    }

    public FluidState defaultFluidState() { return source; }

    /** A flowing state holding amount (1..8) eighths. */
    public FluidState flowing(int amount, boolean falling) { return new FluidState(this, amount, falling); }
}
