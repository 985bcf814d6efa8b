package com.torlevik.natureworkshop.keeper.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;

/** The net gun in first person: held out level on its side of the screen, raised in as the
 *  equip finishes, and pulled back and steadied while it is drawn. */
public final class NetGunHand {

    /** Ticks of drawing until the gun sits fully back. */
    private static final float FULL = 20F;

    private NetGunHand() {}

    /** Places the gun in the hand's pose; always handled here, so the default transform is
     *  skipped. */
    public static boolean transform(PoseStack pose, LocalPlayer player, HumanoidArm arm, ItemStack stack,
                                    float partialTick, float equipProcess) {
        int side = arm == HumanoidArm.RIGHT ? 1 : -1;
        boolean drawing = player.isUsingItem() && player.getUseItem() == stack;
        float drawn = drawing ? Math.min(1F, (player.getTicksUsingItem() + partialTick) / FULL) : 0F;
        pose.translate(side * (0.56F - drawn * 0.2F), -0.52F + equipProcess * -0.6F + drawn * 0.08F, -0.72F + drawn * 0.1F);
        pose.mulPose(Axis.YP.rotationDegrees(side * (-8F + drawn * 8F)));
        // A little shake once fully drawn, as a taut net would give.
        if (drawn >= 1F) pose.translate(0F, (float) Math.sin((player.tickCount + partialTick) * 1.3F) * 0.004F, 0F);
        return true;
    }
}
