// Stand-in for Minecraft's BlockColors: the registered colour handlers by block; -1 (no tint) where none is.
package net.minecraft.client.color.block;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class BlockColors {
    private final Map<Block, BlockColor> colors = new HashMap<>();

    public void register(BlockColor color, Block... blocks) {
        for (Block b : blocks) colors.put(b, color);
    }

    public int getColor(BlockState state, @Nullable BlockAndTintGetter level, @Nullable BlockPos pos, int tintIndex) {
        BlockColor c = colors.get(state.getBlock());
        return c == null ? -1 : c.getColor(state, level, pos, tintIndex);
    }
}
