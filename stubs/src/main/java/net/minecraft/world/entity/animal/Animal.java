// Stand-in for Minecraft's Animal: age, love from food, and breeding with a partner in love close by (at once, no walking up).
package net.minecraft.world.entity.animal;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.BabyEntitySpawnEvent;

/**
 * Partners pair at once here, and parents keep age 0 after breeding, so without the real 6000-tick
 * cooldown they can be fed into love again straight away.
 */
public abstract class Animal extends Mob {
    private int inLove;
    private int age;

    protected Animal(EntityType<? extends Animal> type, Level level) {
        super(type, level);
    }

    public boolean isFood(ItemStack stack) { return stack.is(Items.WHEAT); }
    public boolean isInLove() { return inLove > 0; }
    public void setInLove(Player player) { inLove = 600; }
    public void resetLove() { inLove = 0; }
    public void setAge(int age) { this.age = age; }
    public boolean isBaby() { return age < 0; }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Food given to a baby is refused here, where the real game uses it to speed growth.
        if (!isFood(stack) || age != 0 || isInLove()) return super.mobInteract(player, hand);
        if (!level().isClientSide()) {
            if (!player.getAbilities().instabuild) stack.shrink(1);
            setInLove(player);
        }
        return InteractionResult.sidedSuccess(level().isClientSide());
    }

    @Override
    protected void aiStep() {
        super.aiStep();
        if (age < 0) age++;
        if (inLove > 0) inLove--;
        if (isInLove() && level() instanceof ServerLevel server)
            server.getEntitiesOfClass(Animal.class, getBoundingBox().inflate(8.0),
                    a -> a != this && a.getType() == getType() && a.isInLove())
                .stream().findFirst().ifPresent(partner -> spawnChildFromBreeding(server, partner));
    }

    /** A baby of this kind, unless a listener cancels it; both parents cool off either way. */
    public void spawnChildFromBreeding(ServerLevel level, Animal partner) {
        boolean cancelled = NeoForge.EVENT_BUS.post(new BabyEntitySpawnEvent(this, partner)).isCanceled();
        resetLove();
        partner.resetLove();
        if (cancelled || !(getType().create(level) instanceof Animal baby)) return;
        baby.setAge(-24000);
        baby.moveTo(getX(), getY(), getZ(), 0.0F, 0.0F);
        level.addFreshEntity(baby);
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("Age", age);
        tag.putInt("InLove", inLove);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        age = tag.getInt("Age");
        inLove = tag.getInt("InLove");
    }
}
