// Stand-in for Minecraft's FluidState: a fluid, how much of it (eighths) and whether it falls or is a source.
package net.minecraft.world.level.material;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;

public final class FluidState {
    private final Fluid type;
    private final int amount;
    private final boolean falling;

    FluidState(Fluid type, int amount, boolean falling) {
        this.type = type;
        this.amount = amount;
        this.falling = falling;
    }


    public boolean isEmpty() { return type.block == null; }

    public int getAmount() { return amount; }

    public boolean isSource() { return !isEmpty() && this == type.defaultFluidState(); }

    public float getOwnHeight() { return amount / 9.0F; }


    public boolean is(TagKey<Fluid> tag) { return BuiltInRegistries.FLUID.wrapAsHolder(type).is(tag); }

    /** The block that holds this fluid: air for none, the liquid block with its LEVEL otherwise. */
    public BlockState createLegacyBlock() {
        if (isEmpty()) return Blocks.AIR.defaultBlockState();
        BlockState b = type.block.get();
        return b.hasProperty(LiquidBlock.LEVEL) ? b.setValue(LiquidBlock.LEVEL, isSource() ? 0 : falling ? 8 : 8 - amount) : b;
    }
}
