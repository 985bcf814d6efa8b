// Stand-in for Minecraft's EntityRenderDispatcher: one box renderer for every entity; shadow flag and camera kept.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;

import org.joml.Quaternionf;

public class EntityRenderDispatcher {
    private final EntityRenderer<Entity> renderer = new EntityRenderer<>();
    public boolean shouldRenderShadow = true;
    public Quaternionf cameraOrientation = new Quaternionf();

    public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) { return renderer; }

    public void setRenderShadow(boolean shadow) { shouldRenderShadow = shadow; }

    public void overrideCameraOrientation(Quaternionf q) { cameraOrientation = q; }

    /** No light levels are kept here, so everything is lit full bright. */
    public int getPackedLightCoords(Entity entity, float partialTick) { return 0xF000F0; }

    public <E extends Entity> void render(E entity, double x, double y, double z, float yaw, float partialTick,
                                          PoseStack pose, MultiBufferSource buffers, int light) {
        pose.pushPose();
        pose.translate(x, y, z);
        getRenderer(entity).render(entity, yaw, partialTick, pose, buffers, light);
        pose.popPose();
    }
}
