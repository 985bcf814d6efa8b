// Stand-in for Minecraft's VoxelShape: a union of boxes in block-local units (0..1).
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public final class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) { this.boxes = List.copyOf(boxes); }

    public boolean isEmpty() { return boxes.isEmpty(); }

    public List<AABB> toAabbs() { return boxes; }

    /** Drops boxes that lie inside another box. */
    public VoxelShape optimize() {
        // Only drops contained boxes, where Minecraft's optimize rebuilds the shape into merged
        // boxes.
        List<AABB> kept = new ArrayList<>();
        for (AABB b : boxes) {
            if (kept.stream().anyMatch(o -> inside(b, o))) continue;
            kept.removeIf(o -> inside(o, b));
            kept.add(b);
        }
        return new VoxelShape(kept);
    }

    private static boolean inside(AABB a, AABB o) {
        return a.minX >= o.minX && a.minY >= o.minY && a.minZ >= o.minZ && a.maxX <= o.maxX && a.maxY <= o.maxY && a.maxZ <= o.maxZ;
    }

    public AABB bounds() {
        if (boxes.isEmpty()) throw new UnsupportedOperationException("No bounds for empty shape.");
        AABB b = boxes.get(0);
        for (AABB o : boxes) {
            b = new AABB(Math.min(b.minX, o.minX), Math.min(b.minY, o.minY), Math.min(b.minZ, o.minZ),
                    Math.max(b.maxX, o.maxX), Math.max(b.maxY, o.maxY), Math.max(b.maxZ, o.maxZ));
        }
        return b;
    }

    /**
     * On an empty shape this throws through bounds, where Minecraft gives positive infinity here
     * and negative infinity from max.
     */
    public double min(Direction.Axis axis) { return bounds().min(axis); }

    public double max(Direction.Axis axis) { return bounds().max(axis); }

    /** Whether the boxes that reach the given side of the block cover that whole face. */
    public boolean coversFace(Direction side) {
        Direction.Axis axis = side.getAxis();
        boolean positive = side.getAxisDirection() == Direction.AxisDirection.POSITIVE;
        List<AABB> flat = new ArrayList<>();
        for (AABB b : boxes) {
            if (positive ? b.max(axis) < 1 - 1.0E-7 : b.min(axis) > 1.0E-7) continue;
            flat.add(new AABB(axis == Direction.Axis.X ? 0 : b.minX, axis == Direction.Axis.Y ? 0 : b.minY, axis == Direction.Axis.Z ? 0 : b.minZ,
                    axis == Direction.Axis.X ? 1 : b.maxX, axis == Direction.Axis.Y ? 1 : b.maxY, axis == Direction.Axis.Z ? 1 : b.maxZ));
        }
        return new VoxelShape(flat).covers(new AABB(0, 0, 0, 1, 1, 1));
    }


    /** Whether the boxes together fill the area: every cell between the boxes' edges is inside some box. */
    public boolean covers(AABB area) {
        TreeSet<Double> xs = new TreeSet<>(), ys = new TreeSet<>(), zs = new TreeSet<>();
        xs.add(area.minX); xs.add(area.maxX); ys.add(area.minY); ys.add(area.maxY); zs.add(area.minZ); zs.add(area.maxZ);
        for (AABB b : boxes) {
            xs.add(b.minX); xs.add(b.maxX); ys.add(b.minY); ys.add(b.maxY); zs.add(b.minZ); zs.add(b.maxZ);
        }
        Double[] x = xs.subSet(area.minX, true, area.maxX, true).toArray(Double[]::new);
        Double[] y = ys.subSet(area.minY, true, area.maxY, true).toArray(Double[]::new);
        Double[] z = zs.subSet(area.minZ, true, area.maxZ, true).toArray(Double[]::new);
        for (int i = 0; i + 1 < x.length; i++)
            for (int j = 0; j + 1 < y.length; j++)
                for (int k = 0; k + 1 < z.length; k++) {
                    double cx = (x[i] + x[i + 1]) / 2, cy = (y[j] + y[j + 1]) / 2, cz = (z[k] + z[k + 1]) / 2;
                    if (boxes.stream().noneMatch(b -> b.contains(cx, cy, cz))) return false;
                }
        return true;
    }

    /** The first hit of the segment on this shape placed at pos, or null. */
    @Nullable
    public BlockHitResult clip(Vec3 from, Vec3 to, BlockPos pos) {
        BlockHitResult best = null;
        double near = Double.MAX_VALUE;
        for (AABB b : boxes) {
            AABB w = b.move(pos);
            Vec3 at = w.clip(from, to).orElse(null);
            if (at != null && from.distanceToSqr(at) < near) {
                near = from.distanceToSqr(at);
                // A start inside a box hits at the start point, and face then falls through to
                // SOUTH. Minecraft instead uses the face opposite the ray's nearest direction. A
                // zero-length segment inside a box also hits here, where Minecraft gives null.
                best = new BlockHitResult(at, face(w, at, to.subtract(from)), pos, w.contains(from));
            }
        }
        return best;
    }

    /** The face of box b that point at lies on, facing against the ray. */
    private static Direction face(AABB b, Vec3 at, Vec3 d) {
        double e = 1.0E-7;
        if (d.x > 0 && Math.abs(at.x - b.minX) < e) return Direction.WEST;
        if (d.x < 0 && Math.abs(at.x - b.maxX) < e) return Direction.EAST;
        if (d.y > 0 && Math.abs(at.y - b.minY) < e) return Direction.DOWN;
        if (d.y < 0 && Math.abs(at.y - b.maxY) < e) return Direction.UP;
        if (d.z > 0 && Math.abs(at.z - b.minZ) < e) return Direction.NORTH;
        return Direction.SOUTH;
    }
}
