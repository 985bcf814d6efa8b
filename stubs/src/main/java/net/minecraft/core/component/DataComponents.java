// Stand-in for Minecraft's DataComponents: the component kinds the code names, registered by id.
package net.minecraft.core.component;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.component.CustomData;

public class DataComponents {
    public static final DataComponentType<CustomData> CUSTOM_DATA = register("custom_data");

    private static <T> DataComponentType<T> register(String name) {
        return BuiltInRegistries.DATA_COMPONENT_TYPE.register(ResourceLocation.withDefaultNamespace(name), new DataComponentType<>());
    }
}
