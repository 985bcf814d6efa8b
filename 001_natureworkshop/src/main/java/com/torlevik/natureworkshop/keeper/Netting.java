package com.torlevik.natureworkshop.keeper;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Predicate;

import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/** Netting: holds an animal where it stands (navigation stopped, target cleared, jumps cancelled)
 *  for {@value #TICKS} ticks; when the time is up, or the animal dies, it is freed with a sound.
 *
 *  The release deadline is kept in the entity's persistent data, so a netted animal that is
 *  unloaded and loaded again comes back netted. */
@EventBusSubscriber(modid = "natureworkshop")
public final class Netting {
    /**
     * Key into saved entity data. Renaming it would orphan deadlines already saved on entities.
     */
    private static final String NETTED = "terrariums:netted_until";
    /** Ticks of restraint: 30 seconds. */
    public static final int TICKS = 600;

    private Netting() {}

    /** Animal to game-time the net lifts at. Weak keys: the entity's own save data is the
     *  truth, and the map is refilled from it when the entity joins a level. */
    private static final Map<Entity, Long> HELD = new WeakHashMap<>();

    /**
     * Only the server fills this map. Client code uses clientNetted instead.
     */
    public static boolean netted(Entity e) {
        return !HELD.isEmpty() && HELD.containsKey(e);
    }

    /** Restrain: stop the animal in place and remember the deadline. */
    public static void net(LivingEntity animal) {
        // The deadline is absolute game time: netted at tick 1000, freed at 1600.
        long until = animal.level().getGameTime() + TICKS;
        // The map drives the per-tick check and the persistent copy survives unloading, so both
        // are set together.
        HELD.put(animal, until);
        animal.getPersistentData().putLong(NETTED, until);
        if (animal instanceof Mob mob) {
            mob.getNavigation().stop();
            mob.setTarget(null);
        }
        // Watchers learn the full 600 ticks; a Ticks of 0 later means released.
        tell(animal, TICKS);
    }

    /** Release: forget the deadline and tell the watchers. */
    public static void free(LivingEntity animal) {
        // Clears both the map and the saved key, so the animal won't come back netted.
        HELD.remove(animal);
        animal.getPersistentData().remove(NETTED);
        tell(animal, 0);
    }

    /** Everyone tracking the animal learns it is, or is no longer, netted. */
    private static void tell(Entity animal, int ticks) {
        CompoundTag data = new CompoundTag();
        data.putString("Kind", "netted");
        data.putInt("Entity", animal.getId());
        data.putInt("Ticks", ticks);
        Keepers.openAll(animal, data);
    }

    /** Keep a netted animal still every tick, or free it once its time is up. */
    @SubscribeEvent
    public static void onTick(EntityTickEvent.Post event) {
        Entity e = event.getEntity();
        // Runs on the server only. Because netted() passed, HELD.get below is non-null.
        if (e.level().isClientSide() || !(e instanceof LivingEntity animal) || !netted(animal)) return;
        if (animal.level().getGameTime() >= HELD.get(animal) || !animal.isAlive()) {
            // Time served, or the animal is dead: let go.
            free(animal);
            animal.level().playSound(null, animal.getX(), animal.getY(), animal.getZ(),
                    SoundEvents.WOOL_BREAK, SoundSource.NEUTRAL, 0.6F, 1.3F);
            return;
        }
        if (animal instanceof Mob mob) {
            // Repeated every tick because the mob's AI keeps trying to move and target again.
            mob.getNavigation().stop();
            mob.setTarget(null);
            mob.setJumping(false);
            mob.resetFallDistance();
            // Gravity is forced back on so a netted flyer drops instead of hovering.
            if (mob.isNoGravity()) mob.setNoGravity(false);
        }
    }

    /** Rejoin: remember a deadline that is still ahead, or drop one that has passed. */
    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide() || !(event.getEntity() instanceof LivingEntity animal)) return;
        if (!animal.getPersistentData().contains(NETTED)) return;
        long until = animal.getPersistentData().getLong(NETTED);
        // A deadline that passed while unloaded, including one equal to now, is dropped rather
        // than restored.
        if (until > animal.level().getGameTime()) HELD.put(animal, until);
        else animal.getPersistentData().remove(NETTED);
    }

    /** A player who starts tracking a netted animal is told how long the net has left. */
    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        if (!(event.getTarget() instanceof LivingEntity animal) || !netted(animal)) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        CompoundTag data = new CompoundTag();
        data.putString("Kind", "netted");
        data.putInt("Entity", animal.getId());
        // Remaining ticks, not the absolute deadline, because the client has no shared clock.
        data.putInt("Ticks", (int) (HELD.get(animal) - animal.level().getGameTime()));
        Keepers.open(player, data);
    }

    // --- the release gesture: right-click a netted animal bare-handed or with the net gun --------
    /** Client-side check of which entities are currently netted; defaults to "no". */
    public static Predicate<Entity> clientNetted = e -> false;

    /** Frees the netted animal, hands back the net as string, and cancels the interaction. */
    @SubscribeEvent
    public static void onInteract(PlayerInteractEvent.EntityInteract event) {
        if (!(event.getTarget() instanceof LivingEntity animal)) return;
        // Main hand only, so one click doesn't free the animal twice and hand out two strings.
        if (event.getHand() != InteractionHand.MAIN_HAND) return;
        // The client checks its own predicate so both sides cancel the same interaction.
        boolean idle = event.getLevel().isClientSide() ? clientNetted.test(animal) : netted(animal);
        if (!idle) return;
        ItemStack held = event.getItemStack();
        // Only a bare hand or the net gun releases. Any other item falls through to normal
        // interaction.
        if (!held.isEmpty() && !(held.getItem() instanceof NetGunItem)) return;
        if (event.getLevel() instanceof ServerLevel server) {
            free(animal);
            // Return the spent net as string, except in creative.
            if (!event.getEntity().getAbilities().instabuild) {
                ItemStack string = new ItemStack(Items.STRING);
                // With a full inventory, the string drops at the player's feet.
                if (!event.getEntity().getInventory().add(string)) {
                    event.getEntity().drop(string, false);
                }
            }
            server.playSound(null, animal.getX(), animal.getY(), animal.getZ(),
                    SoundEvents.WOOL_BREAK, SoundSource.PLAYERS, 0.8F, 1.2F);
            server.sendParticles(new ItemParticleOption(ParticleTypes.ITEM, new ItemStack(Items.STRING)),
                    animal.getX(), animal.getY() + animal.getBbHeight() * 0.6, animal.getZ(), 12,
                    animal.getBbWidth() * 0.4, animal.getBbHeight() * 0.3, animal.getBbWidth() * 0.4, 0.05);
        }
        // Cancelled on both sides so vanilla interactions such as feeding or leashing don't also
        // run.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.sidedSuccess(event.getLevel().isClientSide()));
    }
}
