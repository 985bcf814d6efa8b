// Stand-in for Minecraft's Direction: the six faces with their axis, step and horizontal turns.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;

public enum Direction {
    DOWN(0, -1, 0, -1), UP(0, 1, 0, -1), NORTH(0, 0, -1, 2), SOUTH(0, 0, 1, 0), WEST(-1, 0, 0, 1), EAST(1, 0, 0, 3);

    private static final Direction[] BY_2D = {SOUTH, WEST, NORTH, EAST};
    private final int stepX, stepY, stepZ, data2d;

    Direction(int stepX, int stepY, int stepZ, int data2d) {
        this.stepX = stepX;
        this.stepY = stepY;
        this.stepZ = stepZ;
        this.data2d = data2d;
    }

    public int getStepX() { return stepX; }
    public int getStepY() { return stepY; }
    public int getStepZ() { return stepZ; }

    public int get3DDataValue() {
        return ordinal();
    }

    /** South 0, west 1, north 2, east 3; -1 for up and down. */
    public int get2DDataValue() {
        return data2d;
    }

    /** The yaw facing this way: south 0, west 90, north 180, east 270. */
    public float toYRot() {
        return (data2d & 3) * 90;
    }

    public static Direction from2DDataValue(int i) {
        // Negatives wrap round here, so -1 gives east; Minecraft uses the absolute remainder,
        // where -1 gives west.
        return BY_2D[Math.floorMod(i, 4)];
    }

    public Axis getAxis() {
        return stepX != 0 ? Axis.X : stepY != 0 ? Axis.Y : Axis.Z;
    }

    public AxisDirection getAxisDirection() {
        return stepX + stepY + stepZ > 0 ? AxisDirection.POSITIVE : AxisDirection.NEGATIVE;
    }

    public Direction getOpposite() {
        return values()[ordinal() ^ 1];
    }

    /** A quarter turn clockwise seen from above (north to east); up and down have none. */
    public Direction getClockWise() {
        if (data2d < 0) throw new IllegalStateException("Unable to get clockwise facing of " + this);
        return from2DDataValue(data2d + 1);
    }

    public Direction getCounterClockWise() {
        if (data2d < 0) throw new IllegalStateException("Unable to get counter-clockwise facing of " + this);
        return from2DDataValue(data2d - 1);
    }

    public String getName() {
        return name().toLowerCase(java.util.Locale.ROOT);
    }

    @Override
    public String toString() {
        return getName();
    }

    public enum Axis {
        X, Y, Z;

        public boolean isHorizontal() {
            return this != Y;
        }

        public String getName() {
            return name().toLowerCase(java.util.Locale.ROOT);
        }
    }

    public enum AxisDirection {
        POSITIVE, NEGATIVE
    }

    public enum Plane implements Iterable<Direction> {
        HORIZONTAL(List.of(NORTH, EAST, SOUTH, WEST));

        private final List<Direction> faces;

        Plane(List<Direction> faces) {
            this.faces = faces;
        }

        @Override
        public Iterator<Direction> iterator() {
            return faces.iterator();
        }
    }
}
