package com.torlevik.zoosigns;

import com.torlevik.zoosigns.client.ZooClient;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

/**
 * Zoo Signs: exhibit signs, the camera and its photos. Registers the content (with aliases
 * from the older {@code terrariums} namespace), the payloads and the config.
 */
@Mod(ZooSigns.MODID)
public class ZooSigns {

    public static final String MODID = "zoosigns";

    public ZooSigns(IEventBus bus, ModContainer container) {
        Zoo.init(bus);
        bus.addListener(ZooSigns::payloads);
        container.registerConfig(ModConfig.Type.COMMON, ZooSignsConfig.SPEC);
        // ZooClient is only touched behind this dist check, so a dedicated server never loads it.
        if (FMLEnvironment.dist.isClient()) ZooClient.init(bus);
    }

    private static void payloads(RegisterPayloadHandlersEvent event) {
        ZooPackets.register(event.registrar("1"));
    }

    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(MODID, path);
    }
}
