package com.torlevik.natureworkshop.keeper.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.torlevik.natureworkshop.keeper.Keepers;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

/**
 * The client half of the net gun: how it is held. While it is being used it is drawn like a bow;
 * otherwise it is held like a loaded crossbow. The first-person hand transform is left to
 * {@link NetGunHand}.
 */
@EventBusSubscriber(modid = "natureworkshop", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class NetGunClient {

    private NetGunClient() {}

    @SubscribeEvent
    public static void extensions(RegisterClientExtensionsEvent event) {
        // These extensions are registered for the net gun item alone.
        event.registerItem(new IClientItemExtensions() {

            @Override
            public HumanoidModel.ArmPose getArmPose(LivingEntity entity, InteractionHand hand, ItemStack stack) {
                // The bow pose is only for the hand actually in use. A net gun in the other hand,
                // or one not being used, keeps the crossbow hold.
                return entity.isUsingItem() && entity.getUsedItemHand() == hand
                        ? HumanoidModel.ArmPose.BOW_AND_ARROW
                        : HumanoidModel.ArmPose.CROSSBOW_HOLD;
            }

            @Override
            public boolean applyForgeHandTransform(PoseStack pose, LocalPlayer player, HumanoidArm side,
                                                   ItemStack stack, float partialTick, float equipProcess, float swingProcess) {
                // NetGunHand's return value tells NeoForge whether the hand transform has been
                // handled. When it returns true, the vanilla first-person transform for this stack
                // is skipped.
                return NetGunHand.transform(pose, player, side, stack, partialTick, equipProcess);
            }
        }, Keepers.NET_GUN.get());
    }
}
