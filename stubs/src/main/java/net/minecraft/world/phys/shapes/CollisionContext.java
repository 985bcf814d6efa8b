// Stand-in for Minecraft's CollisionContext: who asks for a shape (nobody, or an entity).
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;

import org.jetbrains.annotations.Nullable;

public interface CollisionContext {
    CollisionContext EMPTY = () -> null;

    @Nullable
    Entity getEntity();

    static CollisionContext empty() { return EMPTY; }

    static CollisionContext of(Entity entity) { return () -> entity; }
}
