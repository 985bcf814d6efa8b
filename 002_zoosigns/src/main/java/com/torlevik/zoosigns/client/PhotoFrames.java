/*
 * Draws photo prints in item frames as a flat picture card instead of the item. onFrame takes over
 * only when the framed stack is a PhotoItem whose data holds a valid Photo id. It cancels the
 * default draw and turns the pose to follow the frame. It then layers a light card, a ground for
 * portraits, and the picture fetched from PhotoCache, each built through the quad helper.
 */
package com.torlevik.zoosigns.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.torlevik.zoosigns.PhotoItem;
import com.torlevik.zoosigns.Photos;
import com.torlevik.zoosigns.Zoo;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.inventory.InventoryMenu;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderItemInFrameEvent;

/**
 * Pictures in frames. An item frame holding a photo print shows its
 * picture instead of the item: a light card, a ground behind portraits,
 * then the picture itself.
 */
@EventBusSubscriber(modid = "zoosigns", value = Dist.CLIENT)
public final class PhotoFrames {
    private PhotoFrames() {}

    // Print colours.
    private static final int CARD = 0xFFF6F4EE;
    private static final int PORTRAIT_GROUND = 0xFFC9D0D6;

    @SubscribeEvent
    public static void onFrame(RenderItemInFrameEvent event) {
        // Anything other than a photo print returns without cancelling, so the frame draws the
        // item as usual.
        if (!(event.getItemStack().getItem() instanceof PhotoItem)) return;
        CompoundTag data = Zoo.data(event.getItemStack());
        // A print with no valid id also falls back to the ordinary item; only past this check is
        // the default render suppressed.
        if (!Photos.validId(data.getString("Photo"))) return;
        event.setCanceled(true);

        ItemFrame frame = event.getItemFrameEntity();
        PoseStack pose = event.getPoseStack();
        int light = event.getPackedLight();
        boolean portrait = data.getInt("Kind") == Photos.PORTRAIT_KIND;

        pose.pushPose();
        // Traced: rotation 1 gives -45 + 90 = 45 degrees, and rotation 4 gives -180 + 0 = -180
        // degrees.
        pose.mulPose(Axis.ZP.rotationDegrees(
            -frame.getRotation() * 45.0F + frame.getRotation() % 4 * 90.0F));  // follow the frame's rotation
        pose.mulPose(Axis.ZP.rotationDegrees(180));  // half turn
        // The card and the portrait ground both sample this one white sprite from the block atlas,
        // so their colour comes wholly from the vertex colour and they share one buffer.
        TextureAtlasSprite white = SignBoard.sprite(ExhibitSignRenderer.WHITE);

        // Card: the print's border. Ground first, flat.
        VertexConsumer card = event.getMultiBufferSource()
            .getBuffer(RenderType.entityCutoutNoCull(InventoryMenu.BLOCK_ATLAS));
        float edge = 0.4375F;
        // Each layer sits a little further toward the front (-0.005, then -0.01, then -0.015), so
        // later layers draw over earlier ones instead of fighting for depth.
        quad(card, pose, -edge, -edge, edge, edge, -0.005F,
            white.getU0(), white.getV0(), white.getU1(), white.getV1(), CARD, light);

        // Inside the border: a portrait's ground, then the picture.
        float x0 = -edge + 0.04F, x1 = edge - 0.04F;
        float y0 = -edge + 0.04F, y1 = edge - 0.13F;  // paper strip below
        // Outline 0 asks for the plain picture. While the file is still on its way this is null,
        // and the frame shows only the card and, for portraits, its ground.
        PhotoCache.Shown shown = PhotoCache.get(data.getString("Photo"), 0);
        if (portrait) {
            quad(card, pose, x0, y0, x1, y1, -0.01F,
                white.getU0(), white.getV0(), white.getU1(), white.getV1(),
                PORTRAIT_GROUND, light);
        }
        if (shown != null) {
            // Fit inside the window, keeping the picture's aspect.
            float rw = x1 - x0, rh = y1 - y0;
            float aspect = shown.width() / (float) shown.height();
            // The window is 0.795 wide by 0.705 high, a ratio of about 1.13. A square picture
            // (aspect 1) is narrower than that, so it takes the full height: 0.705 by 0.705. A 2:1
            // picture is wider, so it takes the full width: 0.795 by 0.3975.
            float pw = rw / rh > aspect ? rh * aspect : rw;
            float ph = rw / rh > aspect ? rh : rw / aspect;
            float cx = (x0 + x1) / 2, cy = (y0 + y1) / 2;
            VertexConsumer picture = event.getMultiBufferSource()
                .getBuffer(RenderType.entityCutoutNoCull(shown.texture()));
            // UVs 0 to 1 map the whole registered texture onto the fitted rectangle, untinted.
            quad(picture, pose, cx - pw / 2, cy - ph / 2, cx + pw / 2, cy + ph / 2, -0.015F,
                0, 0, 1, 1, 0xFFFFFFFF, light);
        }
        // Popping restores the pose the event handed in, undoing both rotations for whatever
        // renders next.
        pose.popPose();
    }

    /** A flat quad facing the frame's front (-Z). */
    private static void quad(VertexConsumer buf, PoseStack pose,
                             float x0, float y0, float x1, float y1, float z,
                             float u0, float v0, float u1, float v1,
                             int colour, int light) {
        // Corners go x0,y1, then x1,y1, x1,y0 and x0,y0, each with the matching UV corner and a
        // normal of -Z.
        PoseStack.Pose p = pose.last();
        ExhibitSignRenderer.vertex(buf, p, x0, y1, z, u0, v1, colour, light, 0, 0, -1);
        ExhibitSignRenderer.vertex(buf, p, x1, y1, z, u1, v1, colour, light, 0, 0, -1);
        ExhibitSignRenderer.vertex(buf, p, x1, y0, z, u1, v0, colour, light, 0, 0, -1);
        ExhibitSignRenderer.vertex(buf, p, x0, y0, z, u0, v0, colour, light, 0, 0, -1);
    }
}
