// Stand-in for Minecraft's Goal: the controls a goal claims; stop.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

public abstract class Goal {
    private final EnumSet<Flag> flags = EnumSet.noneOf(Flag.class);

    public enum Flag { MOVE }

    public void stop() {}

    public EnumSet<Flag> getFlags() { return flags; }
}
