// Stand-in for Minecraft's BlockGetter: read blocks, block entities and fluids; ray casts through block shapes.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public interface BlockGetter {
    BlockState getBlockState(BlockPos pos);

    @Nullable
    BlockEntity getBlockEntity(BlockPos pos);

    default FluidState getFluidState(BlockPos pos) { return getBlockState(pos).getFluidState(); }

    /** Walks the blocks the segment crosses, in order, and answers the first shape (or fluid) it hits. */
    default BlockHitResult clip(ClipContext ctx) {
        // Unlike Minecraft's clip, which answers a miss at once when both ends of the segment are
        // equal, this walk still tests the shapes of the block holding them.
        Vec3 from = ctx.getFrom(), to = ctx.getTo(), d = to.subtract(from);
        int x = Mth.floor(from.x), y = Mth.floor(from.y), z = Mth.floor(from.z);
        int sx = (int) Math.signum(d.x), sy = (int) Math.signum(d.y), sz = (int) Math.signum(d.z);
        double dx = sx == 0 ? Double.MAX_VALUE : sx / d.x, dy = sy == 0 ? Double.MAX_VALUE : sy / d.y, dz = sz == 0 ? Double.MAX_VALUE : sz / d.z;
        double tx = dx * (sx > 0 ? 1 - frac(from.x) : frac(from.x));
        double ty = dy * (sy > 0 ? 1 - frac(from.y) : frac(from.y));
        double tz = dz * (sz > 0 ? 1 - frac(from.z) : frac(from.z));
        while (true) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockState state = getBlockState(pos);
            BlockHitResult block = ctx.getBlockShape(state, this, pos).clip(from, to, pos);
            BlockHitResult fluid = ctx.getFluidShape(getFluidState(pos), this, pos).clip(from, to, pos);
            if (block != null || fluid != null) {
                return block == null ? fluid : fluid == null || from.distanceToSqr(block.getLocation()) <= from.distanceToSqr(fluid.getLocation()) ? block : fluid;
            }
            if (Math.min(tx, Math.min(ty, tz)) > 1) break;
            if (tx < ty && tx < tz) { x += sx; tx += dx; }
            else if (ty < tz) { y += sy; ty += dy; }
            else { z += sz; tz += dz; }
        }
        double ax = Math.abs(d.x), ay = Math.abs(d.y), az = Math.abs(d.z);
        Direction facing = ax >= ay && ax >= az ? (d.x > 0 ? Direction.WEST : Direction.EAST)
                : ay >= az ? (d.y > 0 ? Direction.DOWN : Direction.UP) : (d.z > 0 ? Direction.NORTH : Direction.SOUTH);
        return BlockHitResult.miss(to, facing, BlockPos.containing(to.x, to.y, to.z));
    }

    private static double frac(double v) { return v - Math.floor(v); }
}
