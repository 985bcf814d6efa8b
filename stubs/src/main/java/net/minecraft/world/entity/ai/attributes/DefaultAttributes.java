// Stand-in for Minecraft's DefaultAttributes: which entity types are living, i.e. carry attributes.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.world.entity.EntityType;

public class DefaultAttributes {
    /** Filled as the living vanilla types register. */
    public static final Set<EntityType<?>> SUPPLIERS = new HashSet<>();

    public static boolean hasSupplier(EntityType<?> type) {
        return SUPPLIERS.contains(type);
    }
}
