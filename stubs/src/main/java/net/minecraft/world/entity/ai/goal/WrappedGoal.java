// Stand-in for Minecraft's WrappedGoal: a goal in a selector and whether it runs.
package net.minecraft.world.entity.ai.goal;

public class WrappedGoal extends Goal {
    private boolean running;

    @Override
    public void stop() { running = false; }

    public boolean isRunning() { return running; }
}
