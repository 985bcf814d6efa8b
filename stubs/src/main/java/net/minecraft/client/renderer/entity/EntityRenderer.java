// Stand-in for Minecraft's EntityRenderer: draws an entity as its bounding box, white, with a texture named after its type.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public class EntityRenderer<T extends Entity> {
    /**
     * Minecraft's base render draws no body, only such extras as the name tag; this stub draws the
     * bounding box as a white cube.
     */
    public void render(T entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        float w = entity.getBbWidth() / 2, h = entity.getBbHeight();
        VertexConsumer out = buffers.getBuffer(RenderType.entityCutoutNoCull(getTextureLocation(entity)));
        PoseStack.Pose p = pose.last();
        // Each side: its normal, then four corners going round it.
        float[][][] sides = {
            {{0, -1, 0}, {-w, 0, -w}, {w, 0, -w}, {w, 0, w}, {-w, 0, w}},
            {{0, 1, 0}, {-w, h, -w}, {-w, h, w}, {w, h, w}, {w, h, -w}},
            {{0, 0, -1}, {-w, 0, -w}, {-w, h, -w}, {w, h, -w}, {w, 0, -w}},
            {{0, 0, 1}, {-w, 0, w}, {w, 0, w}, {w, h, w}, {-w, h, w}},
            {{-1, 0, 0}, {-w, 0, -w}, {-w, 0, w}, {-w, h, w}, {-w, h, -w}},
            {{1, 0, 0}, {w, 0, -w}, {w, h, -w}, {w, h, w}, {w, 0, w}}};
        float[][] uv = {{0, 1}, {1, 1}, {1, 0}, {0, 0}};
        for (float[][] s : sides)
            for (int i = 0; i < 4; i++)
                out.addVertex(p, s[i + 1][0], s[i + 1][1], s[i + 1][2]).setColor(-1).setUv(uv[i][0], uv[i][1])
                    .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(p, s[0][0], s[0][1], s[0][2]);
    }

    /**
     * Abstract in Minecraft; here minecraft:pig gives minecraft:textures/entity/pig.png.
     */
    public ResourceLocation getTextureLocation(T entity) {
        ResourceLocation type = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
        return ResourceLocation.fromNamespaceAndPath(type.getNamespace(), "textures/entity/" + type.getPath() + ".png");
    }
}
