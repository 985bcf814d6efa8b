// Stand-in for Minecraft's Level: blocks, block entities and entities kept in maps, game time, recorded sounds;
// no chunks, lighting or fluid flow. Block changes run onRemove/onPlace, neighbour and shape updates as flags ask.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Game time moves only when tickTime is called, and block entities tick only through
 * tickBlockEntities; no server loop drives either.
 */
public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(
            ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("dimension")), ResourceLocation.withDefaultNamespace("overworld"));

    /** A sound some code asked to play, kept so tests can read it. */
    public record PlayedSound(@Nullable Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {}

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    public final List<PlayedSound> sounds = new ArrayList<>();
    protected final Map<BlockPos, BlockState> blocks = new HashMap<>();
    protected final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    protected final Map<Integer, Entity> entities = new LinkedHashMap<>();
    /** Biome per block column (packed x/z); unset columns are plains. */
    protected final Map<Long, ResourceKey<Biome>> biomes = new HashMap<>();
    private final DamageSources damageSources = new DamageSources();
    private long gameTime;

    protected Level(boolean clientSide) {
        this.isClientSide = clientSide;
    }

    public abstract RegistryAccess registryAccess();

    public boolean isClientSide() { return isClientSide; }

    @Nullable
    public MinecraftServer getServer() { return null; }

    public ResourceKey<Level> dimension() { return OVERWORLD; }

    public RandomSource getRandom() { return random; }

    public long getGameTime() { return gameTime; }

    /**
     * Fixed at the overworld's range, where Minecraft reads both bounds from the dimension type.
     */
    public int getMinBuildHeight() { return -64; }

    public int getMaxBuildHeight() { return 320; }

    public boolean isInWorldBounds(BlockPos pos) {
        return pos.getY() >= getMinBuildHeight() && pos.getY() < getMaxBuildHeight()
                && Math.abs(pos.getX()) < 30_000_000 && Math.abs(pos.getZ()) < 30_000_000;
    }

    public DamageSources damageSources() { return damageSources; }

    /**
     * Answers the same difficulty for every position and time; Minecraft weighs the difficulty
     * setting, the day count and the chunk's inhabited time.
     */
    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) { return new DifficultyInstance(2.0F); }

    public Holder<Biome> getBiome(BlockPos pos) {
        // Keyed on x and z alone, so one biome fills a whole column; Minecraft stores biomes in
        // three dimensions at four-block resolution.
        ResourceKey<Biome> key = biomes.getOrDefault(BlockPos.asLong(pos.getX(), 0, pos.getZ()), Biomes.PLAINS);
        return registryAccess().registryOrThrow(Registries.BIOME).getHolder(key).orElseThrow();
    }

    public void setBiome(BlockPos pos, ResourceKey<Biome> biome) { biomes.put(BlockPos.asLong(pos.getX(), 0, pos.getZ()), biome); }

    // ---- blocks

    @Override
    public BlockState getBlockState(BlockPos pos) { return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState()); }

    @Override
    public FluidState getFluidState(BlockPos pos) { return getBlockState(pos).getFluidState(); }

    @Override
    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }

    /** All block entities, in the order they were added. */
    public List<BlockEntity> blockEntities() { return List.copyOf(blockEntities.values()); }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) { return setBlock(pos, state, flags, 512); }

    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursion) {
        if (!isInWorldBounds(pos)) return false;
        pos = pos.immutable();
        BlockState old = putBlock(pos, state, (flags & 64) != 0);
        if (old == null) return false;
        if ((flags & Block.UPDATE_CLIENTS) != 0) sendBlockUpdated(pos, old, state, flags);
        if ((flags & Block.UPDATE_NEIGHBORS) != 0) updateNeighborsAt(pos, old.getBlock());
        if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0 && recursion > 0) {
            for (Direction d : Direction.values()) {
                BlockPos at = pos.relative(d);
                BlockState there = getBlockState(at);
                BlockState next = there.updateShape(d.getOpposite(), state, this, at, pos);
                if (next == there) continue;
                if (next.isAir()) destroyBlock(at, (flags & 32) == 0, recursion - 1);
                else setBlock(at, next, flags & ~(32 | Block.UPDATE_NEIGHBORS), recursion - 1);
            }
        }
        return true;
    }

    /** Puts the state, running the old block's onRemove and the new one's onPlace and making its block entity. Null when nothing changed. */
    @Nullable
    protected BlockState putBlock(BlockPos pos, BlockState state, boolean moved) {
        BlockState old = getBlockState(pos);
        if (old == state) return null;
        if (state.isAir()) blocks.remove(pos);
        else blocks.put(pos, state);
        if (!isClientSide) old.onRemove(this, pos, state, moved);
        if (!old.is(state.getBlock()) && old.hasBlockEntity()) removeBlockEntity(pos);
        // The block entity is made or updated before onPlace runs, whereas Minecraft's chunk runs
        // onPlace first.
        BlockEntity be = getBlockEntity(pos);
        if (be != null) be.setBlockState(state);
        else if (state.getBlock() instanceof EntityBlock eb && (be = eb.newBlockEntity(pos, state)) != null) setBlockEntity(be);
        if (!isClientSide) state.onPlace(this, pos, old, moved);
        return old;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) { return setBlock(pos, state, Block.UPDATE_ALL); }

    public boolean removeBlock(BlockPos pos, boolean moved) {
        return setBlock(pos, getFluidState(pos).createLegacyBlock(), Block.UPDATE_ALL | (moved ? 64 : 0));
    }

    /** Breaks the block as the world does: its loot table's drops fall and its fluid stays. */
    public boolean destroyBlock(BlockPos pos, boolean drop, int recursion) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        if (drop) Block.dropResources(state, this, pos);
        return setBlock(pos, getFluidState(pos).createLegacyBlock(), Block.UPDATE_ALL, recursion);
    }

    public void updateNeighborsAt(BlockPos pos, Block from) {
        // Neighbours are told at once in Direction.values() order; Minecraft queues these updates
        // and visits west, east, down, up, north, south.
        for (Direction d : Direction.values()) {
            BlockPos at = pos.relative(d);
            getBlockState(at).handleNeighborChanged(this, at, from, pos, false);
        }
    }

    /** Tells watchers a block changed; the server level passes it on to the client's copy. */
    public void sendBlockUpdated(BlockPos pos, BlockState old, BlockState now, int flags) {}

    public void setBlockEntity(BlockEntity be) {
        BlockPos pos = be.getBlockPos();
        BlockEntity was = blockEntities.put(pos, be);
        if (was != null && was != be) was.setRemoved();
        be.setLevel(this);
        be.clearRemoved();
        be.onLoad();
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity be = blockEntities.remove(pos);
        if (be != null) be.setRemoved();
    }

    public boolean hasNeighborSignal(BlockPos pos) {
        // Reads only each neighbour's own signal; Minecraft also counts strong power passed
        // through a conducting neighbour block.
        for (Direction d : Direction.values()) {
            if (getBlockState(pos.relative(d)).getSignal(this, pos.relative(d), d) > 0) return true;
        }
        return false;
    }

    /** Runs the tickers of the block entities whose blocks ask for one. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void tickBlockEntities() {
        for (BlockEntity be : blockEntities()) {
            BlockState state = getBlockState(be.getBlockPos());
            if (be.isRemoved() || !(state.getBlock() instanceof EntityBlock eb)) continue;
            BlockEntityTicker ticker = eb.getTicker(this, state, be.getType());
            if (ticker != null) ticker.tick(this, be.getBlockPos(), state, be);
        }
    }

    /** Advances the game clock one tick. */
    public void tickTime() { gameTime++; }

    // ---- entities

    /** Adds an entity unless a listener of EntityJoinLevelEvent cancels it. */
    public boolean addFreshEntity(Entity entity) {
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled()) return false;
        // Keyed by numeric id, so an entity with an id already held replaces that one; Minecraft's
        // server refuses an entity whose UUID is already present.
        entities.put(entity.getId(), entity);
        return true;
    }

    public void removeEntity(Entity entity) { entities.remove(entity.getId(), entity); }

    @Nullable
    public Entity getEntity(int id) {
        Entity e = entities.get(id);
        return e == null || e.isRemoved() ? null : e;
    }

    /** Every entity still in the level. */
    public List<Entity> getAllEntities() {
        entities.values().removeIf(Entity::isRemoved);
        return List.copyOf(entities.values());
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> test) {
        List<T> out = new ArrayList<>();
        for (Entity e : getAllEntities()) {
            if (type.isInstance(e) && e.getBoundingBox().intersects(box) && test.test(type.cast(e))) out.add(type.cast(e));
        }
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) { return getEntitiesOfClass(type, box, e -> true); }

    protected static final AABB EVERYWHERE = new AABB(-3E7, -1E4, -3E7, 3E7, 1E4, 3E7);

    public List<? extends Player> players() { return getEntitiesOfClass(Player.class, EVERYWHERE); }

    // ---- sounds and effects

    public void playSound(@Nullable Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        sounds.add(new PlayedSound(player, x, y, z, sound, source, volume, pitch));
    }

    public void playSound(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(player, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
    }

    /** Level events (particles, block-break effects) show nothing here. */
    public void levelEvent(int type, BlockPos pos, int data) {}
}
