// Stand-in for Minecraft's HugeFungusConfiguration: the block a fungus grows on, its stem and its hat.
package net.minecraft.world.level.levelgen.feature;

import net.minecraft.world.level.block.state.BlockState;

public class HugeFungusConfiguration {
    public final BlockState validBaseState;
    public final BlockState stemState;
    public final BlockState hatState;

    public HugeFungusConfiguration(BlockState validBaseState, BlockState stemState, BlockState hatState) {
        this.validBaseState = validBaseState;
        this.stemState = stemState;
        this.hatState = hatState;
    }
}
