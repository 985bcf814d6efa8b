// Stand-in for Minecraft's Mob: navigation and move control run on the server each tick unless NoAI (no goals are added); target, jumping, leash, spawn finalizing.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Unlike the real class, no goal or target selector, look control or jump control ever runs: a
 * server tick only advances navigation and the move control.
 */
public abstract class Mob extends LivingEntity {
    private static final EntityDataAccessor<Byte> DATA_MOB_FLAGS_ID = SynchedEntityData.defineId(Mob.class, EntityDataSerializers.BYTE);

    public final GoalSelector goalSelector = new GoalSelector();
    protected MoveControl moveControl = new MoveControl(this);
    protected PathNavigation navigation = new PathNavigation(this);
    private LivingEntity target;
    protected boolean jumping;
    private Entity leashHolder;
    private int ambientSoundTime;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_MOB_FLAGS_ID, (byte) 0);
    }

    public MoveControl getMoveControl() { return moveControl; }
    public PathNavigation getNavigation() { return navigation; }
    public void setTarget(LivingEntity target) { this.target = target; }
    public void setJumping(boolean jumping) { this.jumping = jumping; }
    public boolean isNoAi() { return (entityData.get(DATA_MOB_FLAGS_ID) & 1) != 0; }

    public void setNoAi(boolean noAi) {
        byte b = entityData.get(DATA_MOB_FLAGS_ID);
        entityData.set(DATA_MOB_FLAGS_ID, (byte) (noAi ? b | 1 : b & ~1));
    }

    public boolean isLeashed() { return leashHolder != null; }

    /** The first setup of a freshly spawned mob; kinds pick their looks here. */
    public SpawnGroupData finalizeSpawn(ServerLevel level, DifficultyInstance difficulty, MobSpawnType spawnType, SpawnGroupData data) {
        // The real method also rolls left-handedness and a random follow-range bonus; here nothing
        // changes.
        return data;
    }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        return mobInteract(player, hand);
    }

    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    protected SoundEvent getAmbientSound() { return null; }

    /** Now and then, about every 80 ticks, the mob makes its ambient sound. */
    @Override
    protected void baseTick() {
        super.baseTick();
        if (isAlive() && random.nextInt(1000) < ambientSoundTime++) {
            ambientSoundTime = -80;
            playSound(getAmbientSound(), 1.0F, 1.0F);
        }
    }

    @Override
    protected void aiStep() {
        if (level().isClientSide() || isNoAi()) return;
        navigation.tick();
        moveControl.tick();
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (isNoAi()) tag.putBoolean("NoAI", true);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        setNoAi(tag.getBoolean("NoAI"));
    }
}
