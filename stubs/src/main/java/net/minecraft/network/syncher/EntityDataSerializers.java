// Stand-in for Minecraft's EntityDataSerializers: the synched value kinds the entity stand-ins use.
package net.minecraft.network.syncher;

import java.util.Optional;
import net.minecraft.network.chat.Component;

public class EntityDataSerializers {
    public static final EntityDataSerializer<Byte> BYTE = new EntityDataSerializer<>() {};
    public static final EntityDataSerializer<Integer> INT = new EntityDataSerializer<>() {};
    public static final EntityDataSerializer<Float> FLOAT = new EntityDataSerializer<>() {};
    public static final EntityDataSerializer<Boolean> BOOLEAN = new EntityDataSerializer<>() {};
    public static final EntityDataSerializer<String> STRING = new EntityDataSerializer<>() {};
    public static final EntityDataSerializer<Optional<Component>> OPTIONAL_COMPONENT = new EntityDataSerializer<>() {};
    /**
     * Unlike Minecraft's serializers, these have no codec or copy, so synched stacks are not
     * duplicated between the twins.
     */
    public static final EntityDataSerializer<net.minecraft.world.item.ItemStack> ITEM_STACK = new EntityDataSerializer<>() {};
}
