// Stand-in for Minecraft's BlockColors: the registered colour handlers by block; leaves get one foliage colour (no biomes); -1 (no tint) elsewhere.
package net.minecraft.client.color.block;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class BlockColors {
    /** The foliage colour leaves are tinted with. */
    private static final int FOLIAGE = 0x48B518;
    private final Map<Block, BlockColor> colors = new HashMap<>();

    public void register(BlockColor color, Block... blocks) {
        for (Block b : blocks) colors.put(b, color);
    }

    public int getColor(BlockState state, @Nullable BlockAndTintGetter level, @Nullable BlockPos pos, int tintIndex) {
        BlockColor c = colors.get(state.getBlock());
        if (c == null) return tintIndex == 0 && state.getBlock() instanceof LeavesBlock ? FOLIAGE : -1;
        return c.getColor(state, level, pos, tintIndex);
    }
}
