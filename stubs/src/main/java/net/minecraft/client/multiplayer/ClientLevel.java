// Stand-in for Minecraft's ClientLevel: the client's copy of a server level, kept up to date by that level
// (blocks, block entity data) and by the host (entities).
package net.minecraft.client.multiplayer;

import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final RegistryAccess registries;

    public ClientLevel(ServerLevel server) {
        super(true);
        this.registries = server.registryAccess();
        server.client = this;
    }

    @Override
    public RegistryAccess registryAccess() { return registries; }

    /** Adds an entity the server told about. */
    public void addEntity(Entity entity) { addFreshEntity(entity); }
}
