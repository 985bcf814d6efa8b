package com.torlevik.natureworkshop.rock.client;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.world.InteractionHand;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ModelEvent;

/** Client side of the rockwork: the block's model, drawn from its rocks, and the rock tray. */
@EventBusSubscriber(modid = "natureworkshop", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class RockClient {
    private RockClient() {}

    /** Wrap the rockwork block's baked models, leaving its inventory model alone. */
    @SubscribeEvent
    public static void models(ModelEvent.ModifyBakingResult event) {
        RockModel.forget();
        for (Map.Entry<ModelResourceLocation, BakedModel> e : event.getModels().entrySet()) {
            if (e.getKey().id().getNamespace().equals("natureworkshop") && e.getKey().id().getPath().equals("rockwork")
                    && !"inventory".equals(e.getKey().variant())) {
                e.setValue(new RockModel(e.getValue()));
            }
        }
    }

    /** Opens the tray for the rock bag in the given hand. */
    public static void openTray(boolean mainHand) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            mc.setScreen(new RockTrayScreen(mainHand,
                    mc.player.getItemInHand(mainHand ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND)));
        }
    }
}
