// Stand-in for Minecraft's BiomeColors: the water colour of the biomes around a position, averaged.
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.Level;

public class BiomeColors {
    /** The mean of the 3 x 3 columns around pos; a getter that knows no biomes gives plain water. */
    public static int getAverageWaterColor(BlockAndTintGetter level, BlockPos pos) {
        if (!(level instanceof Level world)) return 0x3F76E4;
        int r = 0, g = 0, b = 0;
        for (int dx = -1; dx <= 1; dx++)
            for (int dz = -1; dz <= 1; dz++) {
                int c = world.getBiome(pos.offset(dx, 0, dz)).value().getWaterColor();
                r += c >> 16 & 0xFF;
                g += c >> 8 & 0xFF;
                b += c & 0xFF;
            }
        return (r / 9) << 16 | (g / 9) << 8 | b / 9;
    }
}
