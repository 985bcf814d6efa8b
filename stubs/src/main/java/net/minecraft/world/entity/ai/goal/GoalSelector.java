// Stand-in for Minecraft's GoalSelector: starts usable goals by priority, ticks the running ones; no flag locking.
package net.minecraft.world.entity.ai.goal;

import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.Set;

public class GoalSelector {
    private final Set<WrappedGoal> availableGoals = new LinkedHashSet<>();

    public void addGoal(int priority, Goal goal) {
        availableGoals.add(new WrappedGoal(priority, goal));
    }

    public Set<WrappedGoal> getAvailableGoals() { return availableGoals; }

    public void tick() {
        for (WrappedGoal g : availableGoals) if (g.isRunning() && !g.canContinueToUse()) g.stop();
        availableGoals.stream().sorted(Comparator.comparingInt(WrappedGoal::getPriority))
            .filter(g -> !g.isRunning() && g.canUse()).forEach(WrappedGoal::start);
        for (WrappedGoal g : availableGoals) if (g.isRunning()) g.tick();
    }
}
