package com.torlevik.natureworkshop.perch;

import com.torlevik.natureworkshop.NatureWorkshop;
import com.torlevik.natureworkshop.perch.client.PerchClient;
import com.torlevik.zoosigns.Notices;

import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Perch settings from the perch screen, and the creatures that use the perches: a creature the
 * perch names, within its range and not resting, flies to a free perch, sits there for a stay
 * between the perch's bounds, then rests for the perch's rest time before it looks again.
 */
@EventBusSubscriber(modid = NatureWorkshop.MODID)
public final class PerchEvents {
    private PerchEvents() {}

    /** On a visitor: the perch it keeps, and when it leaves (0 while on its way). */
    private static final String AT = "natureworkshop:perch_at";
    private static final String UNTIL = "natureworkshop:perch_until";
    /** On any creature: the game time its rest between visits ends. */
    private static final String REST = "natureworkshop:perch_rest";

    /** Empty-handed use of a perch opens its settings, on the client. */
    static InteractionResult use(Level level, BlockPos pos, Player player) {
        if (!player.getMainHandItem().isEmpty()) return InteractionResult.PASS;
        if (level.isClientSide) PerchClient.open(pos);
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    private static @Nullable PerchBlockEntity perch(ServerPlayer player, BlockPos pos) {
        return player.level().getBlockEntity(pos) instanceof PerchBlockEntity be ? be : null;
    }

    public static void apply(ServerPlayer player, BlockPos pos, Set<ResourceLocation> who, int range,
                             int stayMin, int stayMax) {
        PerchBlockEntity be = perch(player, pos);
        if (be == null) return;
        be.setSettings(who, range, stayMin, stayMax);
        Notices.tell(player, Component.translatable("message.natureworkshop.perch.set", be.who().size(), be.range()), true);
    }

    public static void rest(ServerPlayer player, BlockPos pos, int seconds) {
        PerchBlockEntity be = perch(player, pos);
        if (be != null) be.setRest(seconds);
    }

    /** Sends every creature sitting at or flying to this perch away, to rest. */
    public static void shoo(ServerPlayer player, BlockPos pos) {
        PerchBlockEntity be = perch(player, pos);
        if (be == null) return;
        List<Mob> gone = keepers(player.level(), pos, null);
        gone.forEach(mob -> leave(mob, be.rest()));
        Notices.tell(player, Component.translatable("message.natureworkshop.perch.shoo", gone.size()), true);
    }

    /** Leaves on: those matching the bark, else oak's. Off: none. */
    public static void leaves(ServerPlayer player, BlockPos pos, boolean on) {
        PerchBlockEntity be = perch(player, pos);
        if (be == null) return;
        BlockState leaves = on ? Perches.leavesFor(be.bark()) : null;
        be.setLeaves(on && leaves == null ? Perches.leavesFor(Blocks.OAK_LOG.defaultBlockState()) : leaves);
    }

    /** The creatures, other than but, that keep the perch at pos (within the widest range of it). */
    private static List<Mob> keepers(Level level, BlockPos pos, @Nullable Mob but) {
        return level.getEntitiesOfClass(Mob.class, new AABB(pos).inflate(48), m -> m != but
                && m.getPersistentData().contains(AT) && m.getPersistentData().getLong(AT) == pos.asLong());
    }

    private static void leave(Mob mob, int restSeconds) {
        CompoundTag d = mob.getPersistentData();
        d.remove(AT);
        d.remove(UNTIL);
        d.putLong(REST, mob.level().getGameTime() + 20L * restSeconds);
    }

    @SubscribeEvent
    public static void onTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof Mob mob) || mob.level().isClientSide || !mob.isAlive()) return;
        CompoundTag d = mob.getPersistentData();
        long now = mob.level().getGameTime();
        if (d.contains(AT)) {
            visit(mob, d, now);
            return;
        }
        // A creature looks for the nearest free perch that wants it once a second, once its rest is over.
        if (mob.tickCount % 20 != 0 || now < d.getLong(REST)) return;
        ResourceLocation type = EntityType.getKey(mob.getType());
        BlockPos best = null;
        double bestDist = 0;
        for (Map.Entry<BlockPos, PerchBlockEntity> e : PerchSpots.in(mob.level()).entrySet()) {
            PerchBlockEntity be = e.getValue();
            double dist = mob.distanceToSqr(Vec3.atCenterOf(e.getKey()));
            if (be.who().contains(type) && dist <= (double) be.range() * be.range()
                    && (best == null || dist < bestDist) && keepers(mob.level(), e.getKey(), mob).isEmpty()) {
                best = e.getKey();
                bestDist = dist;
            }
        }
        if (best == null) return;
        d.putLong(AT, best.asLong());
        d.putLong(UNTIL, 0L);
    }

    private static void visit(Mob mob, CompoundTag d, long now) {
        BlockPos pos = BlockPos.of(d.getLong(AT));
        PerchBlockEntity be = PerchSpots.in(mob.level()).get(pos);
        long until = d.getLong(UNTIL);
        // The perch is gone or no longer wants it, or its stay is over.
        if (be == null || !be.who().contains(EntityType.getKey(mob.getType())) || until > 0 && now >= until) {
            leave(mob, be == null ? 0 : be.rest());
            return;
        }
        // Birds stand on the branch's core; bats hang in the crevice from the ceiling.
        Vec3 seat = be.forBats()
                ? new Vec3(pos.getX() + 0.5, pos.getY() + 1.0 - mob.getBbHeight(), pos.getZ() + 0.5)
                : new Vec3(pos.getX() + 0.5, pos.getY() + BranchBlock.SEAT, pos.getZ() + 0.5);
        if (until == 0) {
            if (mob.distanceToSqr(seat) > 2.25) {
                // On its way; a perch it can find no path to is given up.
                if (mob.getNavigation().isDone() && !mob.getNavigation().moveTo(seat.x, seat.y, seat.z, 1.0)) leave(mob, be.rest());
                return;
            }
            // Arrived: the stay is drawn between the bounds, in seconds; FOREVER never ends.
            long stay = be.stayMin() + (long) mob.getRandom().nextInt(Math.max(1, be.stayMax() - be.stayMin() + 1));
            d.putLong(UNTIL, stay >= PerchBlockEntity.FOREVER ? Long.MAX_VALUE : now + 20L * stay);
        }
        mob.getNavigation().stop();
        mob.setDeltaMovement(Vec3.ZERO);
        mob.moveTo(seat.x, seat.y, seat.z, mob.getYRot(), mob.getXRot());
    }
}
