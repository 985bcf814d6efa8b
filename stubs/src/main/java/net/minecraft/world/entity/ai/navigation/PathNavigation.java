// Stand-in for Minecraft's PathNavigation: a path is a straight line to its target; each tick it sets the move control's wanted position.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;

public class PathNavigation {
    protected final Mob mob;
    private BlockPos target;
    private double tx, ty, tz, speed;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    public boolean moveTo(double x, double y, double z, double speed) {
        target = BlockPos.containing(x, y, z);
        tx = x;
        ty = y;
        tz = z;
        this.speed = speed;
        return true;
    }

    public BlockPos getTargetPos() { return target; }
    public boolean isDone() { return target == null; }

    public void stop() {
        target = null;
    }

    /** Done once the mob stands within a block of the target; otherwise keeps it steering there. */
    public void tick() {
        if (target == null) return;
        double dx = tx - mob.getX(), dz = tz - mob.getZ();
        if (dx * dx + dz * dz < 1.0) target = null;
        else mob.getMoveControl().setWantedPosition(tx, ty, tz, speed);
    }
}
