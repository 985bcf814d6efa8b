// Stand-in for Minecraft's HugeFungusConfiguration: the block a fungus grows on.
package net.minecraft.world.level.levelgen.feature;

import net.minecraft.world.level.block.state.BlockState;

public class HugeFungusConfiguration {
    public final BlockState validBaseState;

    public HugeFungusConfiguration(BlockState validBaseState) {
        this.validBaseState = validBaseState;
    }
}
