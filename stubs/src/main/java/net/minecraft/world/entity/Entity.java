// Stand-in for Minecraft's Entity: id, UUID, position, rotation, motion, synched data, persistent data, name, riding (read only), NBT save/load; no collisions, no gravity.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SyncedDataHolder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Entity implements SyncedDataHolder {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    protected static final EntityDataAccessor<Byte> DATA_SHARED_FLAGS_ID = SynchedEntityData.defineId(Entity.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Optional<Component>> DATA_CUSTOM_NAME = SynchedEntityData.defineId(Entity.class, EntityDataSerializers.OPTIONAL_COMPONENT);
    private static final EntityDataAccessor<Boolean> DATA_CUSTOM_NAME_VISIBLE = SynchedEntityData.defineId(Entity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DATA_SILENT = SynchedEntityData.defineId(Entity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DATA_NO_GRAVITY = SynchedEntityData.defineId(Entity.class, EntityDataSerializers.BOOLEAN);
    private static final int FLAG_SHIFT = 1, FLAG_INVISIBLE = 5;

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;
    private CompoundTag persistentData;
    private double x, y, z;
    public double xo, yo, zo;
    private float yRot, xRot;
    public float yRotO, xRotO;
    private Vec3 deltaMovement = Vec3.ZERO;
    public int tickCount;
    public float fallDistance;
    protected boolean wasTouchingWater, wasEyeInWater;
    private RemovalReason removalReason;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        builder.define(DATA_SHARED_FLAGS_ID, (byte) 0).define(DATA_CUSTOM_NAME, Optional.empty())
            .define(DATA_CUSTOM_NAME_VISIBLE, false).define(DATA_SILENT, false).define(DATA_NO_GRAVITY, false);
        defineSynchedData(builder);
        entityData = builder.build();
    }

    /** Subclasses add their own data items here. */
    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public MinecraftServer getServer() { return level.getServer(); }
    public RandomSource getRandom() { return random; }
    public SynchedEntityData getEntityData() { return entityData; }

    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    // -- position, rotation, motion ---------------------------------------------------------

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public int getBlockX() { return Mth.floor(x); }
    public int getBlockY() { return Mth.floor(y); }
    public int getBlockZ() { return Mth.floor(z); }
    public Vec3 position() { return new Vec3(x, y, z); }
    public BlockPos blockPosition() { return new BlockPos(getBlockX(), getBlockY(), getBlockZ()); }
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public void setXRot(float xRot) { this.xRot = xRot; }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        xo = x; yo = y; zo = z;
        this.yRot = yRotO = yRot;
        this.xRot = xRotO = xRot;
    }

    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 v) { deltaMovement = v; }
    public void setDeltaMovement(double x, double y, double z) { deltaMovement = new Vec3(x, y, z); }
    public void resetFallDistance() { fallDistance = 0; }

    public float getBbWidth() { return type.getWidth(); }
    public float getBbHeight() { return type.getHeight(); }
    /**
     * The eye height is always 0.85 of the type's height here; Minecraft reads it from the
     * entity's dimensions, which many types set differently.
     */
    public float getEyeHeight() { return getBbHeight() * 0.85F; }
    public double getEyeY() { return y + getEyeHeight(); }
    public Vec3 getEyePosition() { return new Vec3(x, getEyeY(), z); }

    public AABB getBoundingBox() {
        double w = getBbWidth() / 2.0;
        return new AABB(x - w, y, z - w, x + w, y + getBbHeight(), z + w);
    }

    /** The unit vector the entity looks along. */
    public Vec3 getViewVector(float partialTick) {
        // partialTick is ignored here; Minecraft's view vector interpolates between the previous
        // and the current rotation.
        float p = xRot * Mth.DEG_TO_RAD, yw = -yRot * Mth.DEG_TO_RAD;
        float c = Mth.cos(p);
        return new Vec3(Mth.sin(yw) * c, -Mth.sin(p), Mth.cos(yw) * c);
    }

    /** Ray from the eyes along the look, against the level's block shapes. */
    public HitResult pick(double distance, float partialTick, boolean fluids) {
        Vec3 from = getEyePosition();
        Vec3 to = from.add(getViewVector(partialTick).scale(distance));
        return level.clip(new ClipContext(from, to, ClipContext.Block.OUTLINE,
            fluids ? ClipContext.Fluid.ANY : ClipContext.Fluid.NONE, this));
    }

    public double distanceToSqr(double x, double y, double z) {
        double dx = this.x - x, dy = this.y - y, dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Entity e) { return distanceToSqr(e.x, e.y, e.z); }
    public double distanceToSqr(Vec3 v) { return distanceToSqr(v.x, v.y, v.z); }

    /** One game tick: remembers the last position and moves by the motion. */
    public void tick() {
        baseTick();
        // Minecraft's Entity.tick only runs baseTick; this stub also applies the motion on every
        // tick.
        move();
    }

    protected void baseTick() {
        xo = x; yo = y; zo = z;
        yRotO = yRot; xRotO = xRot;
        tickCount++;
    }

    protected void move() {
        setPos(x + deltaMovement.x, y + deltaMovement.y, z + deltaMovement.z);
    }

    // -- flags and names ---------------------------------------------------------------------

    protected boolean getSharedFlag(int flag) { return (entityData.get(DATA_SHARED_FLAGS_ID) & 1 << flag) != 0; }

    protected void setSharedFlag(int flag, boolean on) {
        byte b = entityData.get(DATA_SHARED_FLAGS_ID);
        entityData.set(DATA_SHARED_FLAGS_ID, (byte) (on ? b | 1 << flag : b & ~(1 << flag)));
    }

    public boolean isShiftKeyDown() { return getSharedFlag(FLAG_SHIFT); }
    public void setShiftKeyDown(boolean on) { setSharedFlag(FLAG_SHIFT, on); }
    public boolean isInvisible() { return getSharedFlag(FLAG_INVISIBLE); }
    public void setInvisible(boolean on) { setSharedFlag(FLAG_INVISIBLE, on); }
    public boolean isSilent() { return entityData.get(DATA_SILENT); }
    public void setSilent(boolean on) { entityData.set(DATA_SILENT, on); }
    public boolean isNoGravity() { return entityData.get(DATA_NO_GRAVITY); }
    public void setNoGravity(boolean on) { entityData.set(DATA_NO_GRAVITY, on); }

    public Component getCustomName() { return entityData.get(DATA_CUSTOM_NAME).orElse(null); }
    public void setCustomName(Component name) { entityData.set(DATA_CUSTOM_NAME, Optional.ofNullable(name)); }
    public boolean hasCustomName() { return entityData.get(DATA_CUSTOM_NAME).isPresent(); }
    public boolean isCustomNameVisible() { return entityData.get(DATA_CUSTOM_NAME_VISIBLE); }
    public void setCustomNameVisible(boolean on) { entityData.set(DATA_CUSTOM_NAME_VISIBLE, on); }
    public Component getName() { return hasCustomName() ? getCustomName() : type.getDescription(); }
    /**
     * This is just the name; Minecraft's version also applies team formatting and adds a hover
     * event and insertion text.
     */
    public Component getDisplayName() { return getName(); }

    // -- life ---------------------------------------------------------------------------------

    public enum RemovalReason { KILLED, DISCARDED, UNLOADED_TO_CHUNK, CHANGED_DIMENSION }

    public void remove(RemovalReason reason) {
        if (removalReason != null) return;
        removalReason = reason;
        level.removeEntity(this);
    }

    public void discard() { remove(RemovalReason.DISCARDED); }
    public boolean isRemoved() { return removalReason != null; }
    public boolean isAlive() { return !isRemoved(); }

    public SoundSource getSoundSource() { return SoundSource.NEUTRAL; }

    /** Plays at the entity for everyone near, unless it is silent. */
    public void playSound(SoundEvent sound, float volume, float pitch) {
        if (!isSilent() && sound != null) level.playSound(null, x, y, z, sound, getSoundSource(), volume, pitch);
    }

    /** A right click by a player; PASS lets the held item act. */
    public InteractionResult interact(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    /** Drops a stack at the entity's feet (server side), as a loose item. */
    public ItemEntity spawnAtLocation(ItemStack stack) {
        if (stack.isEmpty() || level.isClientSide()) return null;
        // Unlike Minecraft, this does not call setDefaultPickUpDelay on the new item, and it adds
        // no height offset.
        ItemEntity item = new ItemEntity(level, x, y, z, stack);
        level.addFreshEntity(item);
        return item;
    }

    // -- riding (nothing here mounts) ---------------------------------------------------------

    public Entity getVehicle() { return vehicle; }
    public boolean isPassenger() { return vehicle != null; }
    public List<Entity> getPassengers() { return List.copyOf(passengers); }

    // -- saving -------------------------------------------------------------------------------

    public CompoundTag saveWithoutId(CompoundTag tag) {
        // Minecraft also writes keys such as Air, OnGround, Fire and Invulnerable; this stub
        // writes only the keys below.
        ListTag pos = new ListTag();
        for (double d : new double[]{x, y, z}) pos.add(DoubleTag.valueOf(d));
        tag.put("Pos", pos);
        ListTag motion = new ListTag();
        for (double d : new double[]{deltaMovement.x, deltaMovement.y, deltaMovement.z}) motion.add(DoubleTag.valueOf(d));
        tag.put("Motion", motion);
        ListTag rotation = new ListTag();
        rotation.add(FloatTag.valueOf(yRot));
        rotation.add(FloatTag.valueOf(xRot));
        tag.put("Rotation", rotation);
        tag.putFloat("FallDistance", fallDistance);
        tag.putUUID("UUID", uuid);
        // The name is saved as its plain string, not as Minecraft's JSON-serialized component, so
        // any styling is lost.
        if (hasCustomName()) tag.putString("CustomName", getCustomName().getString());
        if (isCustomNameVisible()) tag.putBoolean("CustomNameVisible", true);
        if (isSilent()) tag.putBoolean("Silent", true);
        if (isNoGravity()) tag.putBoolean("NoGravity", true);
        if (isInvisible()) tag.putBoolean("Invisible", true);
        if (persistentData != null) tag.put("NeoForgeData", persistentData.copy());
        addAdditionalSaveData(tag);
        return tag;
    }

    /** saveWithoutId plus the type id. */
    public CompoundTag save(CompoundTag tag) {
        saveWithoutId(tag);
        tag.putString("id", EntityType.getKey(type).toString());
        return tag;
    }

    public void load(CompoundTag tag) {
        ListTag pos = tag.getList("Pos", Tag.TAG_DOUBLE);
        if (pos.size() == 3) moveTo(pos.getDouble(0), pos.getDouble(1), pos.getDouble(2), yRot, xRot);
        ListTag motion = tag.getList("Motion", Tag.TAG_DOUBLE);
        // Motion is taken as is; Minecraft sets each component whose magnitude is above 10 to
        // zero.
        if (motion.size() == 3) setDeltaMovement(motion.getDouble(0), motion.getDouble(1), motion.getDouble(2));
        ListTag rotation = tag.getList("Rotation", Tag.TAG_FLOAT);
        if (rotation.size() == 2) {
            yRot = yRotO = rotation.getFloat(0);
            xRot = xRotO = rotation.getFloat(1);
        }
        fallDistance = tag.getFloat("FallDistance");
        if (tag.hasUUID("UUID")) uuid = tag.getUUID("UUID");
        // The name is read back as literal text, to match the plain string that saveWithoutId
        // writes; Minecraft parses JSON here.
        setCustomName(tag.contains("CustomName") ? Component.literal(tag.getString("CustomName")) : null);
        setCustomNameVisible(tag.getBoolean("CustomNameVisible"));
        setSilent(tag.getBoolean("Silent"));
        setNoGravity(tag.getBoolean("NoGravity"));
        setInvisible(tag.getBoolean("Invisible"));
        if (tag.contains("NeoForgeData")) persistentData = tag.getCompound("NeoForgeData").copy();
        readAdditionalSaveData(tag);
    }

    protected abstract void addAdditionalSaveData(CompoundTag tag);

    protected abstract void readAdditionalSaveData(CompoundTag tag);

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + EntityType.getKey(type) + " #" + id + " " + x + "," + y + "," + z + "]";
    }
}
