// Stand-in for Minecraft's ServerLevel: the server's world. Every block change is copied into the client level
// (ClientLevel registers itself as `client`), and block updates carry a block entity's update packet to its twin.
package net.minecraft.server.level;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.LevelResource;

import org.jetbrains.annotations.Nullable;

public class ServerLevel extends Level implements WorldGenLevel {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    /** The client's copy of this level, if a client is attached. */
    @Nullable
    public Level client;
    /** Random ticks per 4096 blocks per tick (the game rule's default is 3). */
    public int randomTickSpeed = 3;

    public ServerLevel(MinecraftServer server) {
        super(false);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(server.getWorldPath(LevelResource.DATA), server.registryAccess());
    }

    @Override
    public MinecraftServer getServer() { return server; }

    public ServerLevel getLevel() { return this; }

    @Override
    public RegistryAccess registryAccess() { return server.registryAccess(); }

    public DimensionDataStorage getDataStorage() { return dataStorage; }

    public ServerChunkCache getChunkSource() { return chunkSource; }

    @Override
    public List<ServerPlayer> players() { return getEntitiesOfClass(ServerPlayer.class, EVERYWHERE); }

    @Nullable
    public Entity getEntity(UUID id) {
        return getAllEntities().stream().filter(e -> e.getUUID().equals(id)).findFirst().orElse(null);
    }

    @Override
    public void removeEntity(Entity entity) {
        super.removeEntity(entity);
        chunkSource.removeEntity(entity);
    }

    /** Particles are not drawn here; answers how many players (within 32 blocks) would have been sent them. */
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
                                                        double dx, double dy, double dz, double speed) {
        return (int) players().stream().filter(p -> p.distanceToSqr(x, y, z) < 32 * 32).count();
    }

    @Override
    @Nullable
    protected BlockState putBlock(BlockPos pos, BlockState state, boolean moved) {
        BlockState old = super.putBlock(pos, state, moved);
        if (old != null && client != null) {
            client.setBlock(pos, state, Block.UPDATE_KNOWN_SHAPE);
            BlockEntity mine = getBlockEntity(pos), twin = client.getBlockEntity(pos);
            if (mine != null && twin != null) twin.handleUpdateTag(mine.getUpdateTag(registryAccess()), client.registryAccess());
        }
        return old;
    }

    /** Sends the block entity's update packet, if it makes one, to the client twin (as the game's chunk holder does). */
    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState old, BlockState now, int flags) {
        BlockEntity mine = getBlockEntity(pos), twin = client == null ? null : client.getBlockEntity(pos);
        if (mine == null || twin == null || !(mine.getUpdatePacket() instanceof ClientboundBlockEntityDataPacket packet)) return;
        CompoundTag tag = packet.getTag();
        if (!tag.isEmpty()) twin.loadWithComponents(tag, client.registryAccess());
    }

    /** Random ticks: each randomly ticking block gets one with a chance of randomTickSpeed in 4096. */
    public void randomTicks() {
        Map.copyOf(blocks).forEach((pos, state) -> {
            if (state.isRandomlyTicking() && random.nextInt(4096) < randomTickSpeed && getBlockState(pos) == state) {
                state.randomTick(this, pos, random);
            }
        });
    }
}
