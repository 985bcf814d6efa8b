package com.torlevik.zoosigns.client;

import com.torlevik.zoosigns.ExhibitSignBlockEntity;
import com.torlevik.zoosigns.Zoo;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.common.NeoForge;

/** Client-only wiring: the sign renderer, the photo cache's tick and the sign editor. */
public final class ZooClient {
    private ZooClient() {}

    /** Called from the mod constructor on the client. */
    public static void init(IEventBus bus) {
        bus.addListener(ZooClient::renderers);
        NeoForge.EVENT_BUS.addListener(ZooClient::tick);
    }

    private static void renderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(Zoo.EXHIBIT_SIGN_ENTITY.get(), ExhibitSignRenderer::new);
    }

    private static void tick(ClientTickEvent.Post event) {
        PhotoCache.tick();
        // Leaving the world drops the creature pictures too.
        if (Minecraft.getInstance().level == null) SignPictures.clear();
    }

    /** Opens the editor on the client's copy of the sign at pos, if there is one. */
    public static void openSignEditor(BlockPos pos) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level != null && mc.level.getBlockEntity(pos) instanceof ExhibitSignBlockEntity sign)
            mc.setScreen(new SignEditScreen(pos, sign.saveLook().copy()));
    }
}
