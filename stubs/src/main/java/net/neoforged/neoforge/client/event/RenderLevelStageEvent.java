// Stand-in for NeoForge's RenderLevelStageEvent: one stage of drawing the world, with its pose, camera and partial tick.
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.neoforged.bus.api.Event;

public class RenderLevelStageEvent extends Event {
    private final Stage stage;
    private final PoseStack pose;
    private final Camera camera;
    private final DeltaTracker partialTick;

    public RenderLevelStageEvent(Stage stage, PoseStack pose, Camera camera, DeltaTracker partialTick) {
        this.stage = stage;
        this.pose = pose;
        this.camera = camera;
        this.partialTick = partialTick;
    }

    public Stage getStage() { return stage; }

    public PoseStack getPoseStack() { return pose; }

    public Camera getCamera() { return camera; }

    public DeltaTracker getPartialTick() { return partialTick; }

    /**
     * Only two stages exist here; NeoForge's Stage is a class with more, such as AFTER_SKY and
     * AFTER_PARTICLES.
     */
    public enum Stage {
        AFTER_ENTITIES, AFTER_TRANSLUCENT_BLOCKS
    }
}
