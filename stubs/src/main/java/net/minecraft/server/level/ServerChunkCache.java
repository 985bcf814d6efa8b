// Stand-in for Minecraft's ServerChunkCache: the level's generator and its entity tracking toward the client.
package net.minecraft.server.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.chunk.ChunkGenerator;

public class ServerChunkCache {
    private final ServerLevel level;
    private final ChunkGenerator generator = new ChunkGenerator();

    ServerChunkCache(ServerLevel level) { this.level = level; }

    public ChunkGenerator getGenerator() { return generator; }

    /** Stops showing the entity to the client: its client twin goes (a player's own twin stays). */
    public void removeEntity(Entity entity) {
        Entity twin = level.client == null ? null : level.client.getEntity(entity.getId());
        if (twin != null && !(twin instanceof Player)) twin.discard();
    }

    /** Starts showing the entity again: the host's mirror makes a fresh twin on its next pass. */
    public void addEntity(Entity entity) {}
}
