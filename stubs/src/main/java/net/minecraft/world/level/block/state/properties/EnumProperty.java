// Stand-in for Minecraft's EnumProperty: a choice among enum constants, named by toString in lower case.
package net.minecraft.world.level.block.state.properties;

import java.util.Arrays;
import java.util.List;

public class EnumProperty<T extends Enum<T>> extends Property<T> {
    protected EnumProperty(String name, List<T> values) {
        super(name, values);
    }

    @SafeVarargs
    public static <T extends Enum<T>> EnumProperty<T> create(String name, Class<T> clazz, T... values) {
        return new EnumProperty<>(name, values.length == 0 ? Arrays.asList(clazz.getEnumConstants()) : Arrays.asList(values));
    }
}
