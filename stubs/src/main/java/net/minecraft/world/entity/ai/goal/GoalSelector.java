// Stand-in for Minecraft's GoalSelector: the mob's goals; the stand-in's mobs add none and nothing runs them.
package net.minecraft.world.entity.ai.goal;

import java.util.LinkedHashSet;
import java.util.Set;

public class GoalSelector {
    private final Set<WrappedGoal> availableGoals = new LinkedHashSet<>();

    public Set<WrappedGoal> getAvailableGoals() { return availableGoals; }
}
