// Stand-in for Minecraft's MoveControl: steers the mob one step straight at its wanted position, then drops it (no pathing, no collisions).
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class MoveControl {
    protected final Mob mob;
    protected double wantedX, wantedY, wantedZ, speedModifier;
    private boolean wanted;

    public MoveControl(Mob mob) {
        this.mob = mob;
    }

    public boolean hasWanted() { return wanted; }
    public double getWantedX() { return wantedX; }
    public double getWantedY() { return wantedY; }
    public double getWantedZ() { return wantedZ; }
    public double getSpeedModifier() { return speedModifier; }

    public void setWantedPosition(double x, double y, double z, double speed) {
        wantedX = x;
        wantedY = y;
        wantedZ = z;
        speedModifier = speed;
        wanted = true;
    }

    /** Sets the motion for this tick toward the wanted position and drops it: whoever wants more sets it again. */
    public void tick() {
        if (!wanted) return;
        wanted = false;
        double dx = wantedX - mob.getX(), dy = wantedY - mob.getY(), dz = wantedZ - mob.getZ();
        // Ground mobs steer only across; flyers (no gravity) climb and sink too.
        if (!mob.isNoGravity()) dy = 0;
        double d = Math.sqrt(dx * dx + dy * dy + dz * dz);
        double step = speedModifier * mob.getAttributeValue(Attributes.MOVEMENT_SPEED);
        if (d <= step) {
            // Arrived: the last short step, then stand still.
            mob.setPos(mob.getX() + dx, mob.getY() + dy, mob.getZ() + dz);
            mob.setDeltaMovement(0, mob.getDeltaMovement().y, 0);
            return;
        }
        mob.setYRot((float) (Math.atan2(dz, dx) * 180.0 / Math.PI) - 90.0F);
        mob.setDeltaMovement(dx / d * step, dy / d * step, dz / d * step);
    }
}
