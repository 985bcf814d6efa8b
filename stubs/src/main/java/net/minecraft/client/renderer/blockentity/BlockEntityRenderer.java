// Stand-in for Minecraft's BlockEntityRenderer.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;

public interface BlockEntityRenderer<T extends BlockEntity> {
    void render(T blockEntity, float partialTick, PoseStack pose, MultiBufferSource buffers, int light, int overlay);

    /** What the renderer may draw into; past the camera's view it is skipped. */
    default AABB getRenderBoundingBox(T blockEntity) { return new AABB(blockEntity.getBlockPos()); }
}
