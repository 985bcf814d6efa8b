// Stand-in for Minecraft's Attributes: the few attributes the stand-in entities carry.
package net.minecraft.world.entity.ai.attributes;

import java.util.List;

public class Attributes {
    public static final Attribute MAX_HEALTH = new Attribute("generic.max_health", 20.0, 1.0, 1024.0);
    public static final Attribute MOVEMENT_SPEED = new Attribute("generic.movement_speed", 0.25, 0.0, 1024.0);
    public static final Attribute SCALE = new Attribute("generic.scale", 1.0, 0.0625, 16.0);
    public static final List<Attribute> ALL = List.of(MAX_HEALTH, MOVEMENT_SPEED, SCALE);
}
