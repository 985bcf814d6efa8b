// Stand-in for Minecraft's Mirror: LEFT_RIGHT flips along Z (north/south), FRONT_BACK along X (east/west).
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Mirror {
    NONE, LEFT_RIGHT, FRONT_BACK;

    /** The turn that mirrors a facing the same way. */
    public Rotation getRotation(Direction d) {
        Direction.Axis axis = d.getAxis();
        return this == LEFT_RIGHT && axis == Direction.Axis.Z || this == FRONT_BACK && axis == Direction.Axis.X
                ? Rotation.CLOCKWISE_180 : Rotation.NONE;
    }
}
