/*
 * Silences or unsilences mobs, with the change made only on the server while the client just
 * reports a sided result. The new state is the opposite of the clicked mob's current state and is
 * applied to every target, so sneaking over a mixed group leaves them all in that one state rather
 * than flipping each. Feedback is a note particle above each unmuted mob, one sound at the clicked
 * mob, and a translated message naming either the mob or the count and type.
 */
package com.torlevik.natureworkshop.zoo;

import com.torlevik.zoosigns.Notices;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * Used on a mob: toggles whether it is silenced. Sneaking toggles every mob
 * of that kind within {@link #RANGE} of it instead. Armour stands and players
 * are left alone.
 */
public class MobMuterItem extends Item
{
    /**
     * Inflating the clicked mob's box adds this much on every side, so a 0.9-wide mob is searched
     * in a box about 32.9 blocks across, not a sphere.
     */
    public static final double RANGE = 16.0;

    public MobMuterItem(final Properties props) {
        super(props);
    }

    @Override
    public InteractionResult interactLivingEntity(final ItemStack stack, final Player player, final LivingEntity target,
                                                  final InteractionHand hand) {
        // PASS leaves the interaction to whatever would handle it next, so these entities are
        // never toggled.
        if (target instanceof Player || target instanceof ArmorStand) {
            return InteractionResult.PASS;
        }
        if (player.level() instanceof final ServerLevel level) {
            final boolean mute = !target.isSilent();
            // The clicked mob lies inside its own inflated box and matches its own type, so it is
            // always in the list and in the count.
            final List<LivingEntity> targets = player.isShiftKeyDown()
                    ? level.getEntitiesOfClass(LivingEntity.class,
                            target.getBoundingBox().inflate(RANGE),
                            e -> e.getType() == target.getType())
                    : List.of(target);
            for (final LivingEntity e : targets) {
                e.setSilent(mute);
                // The particle sits 0.4 above the top of the mob's hitbox.
                final double y = e.getY() + e.getBbHeight() + 0.4;
                if (!mute) {
                    level.sendParticles(ParticleTypes.NOTE, e.getX(), y, e.getZ(), 1, 0.0, 0.0, 0.0, 0.0);
                }
            }
            // A null player sends the sound to everyone nearby, including the user; muting sounds
            // low and soft, unmuting high.
            level.playSound(null, target.getX(), target.getY(), target.getZ(),
                    mute ? SoundEvents.WOOL_PLACE : SoundEvents.NOTE_BLOCK_BELL.value(),
                    SoundSource.PLAYERS, 0.6f, mute ? 0.8f : 1.6f);
            // Sneaking adds "_many" to this key and passes the count and type name instead of the
            // mob's name.
            final String key = "message.natureworkshop.mob_muter." + (mute ? "muted" : "unmuted");
            if (player.isShiftKeyDown()) {
                Notices.tell(player, Component.translatable(key + "_many",
                        targets.size(), target.getType().getDescription()), true);
            } else {
                Notices.tell(player, Component.translatable(key, target.getName()), true);
            }
        }
        // Returned on both sides, so the client also treats the use as handled even though it
        // changed nothing.
        return InteractionResult.sidedSuccess(player.level().isClientSide);
    }

    @Override
    public void appendHoverText(final ItemStack stack, final TooltipContext ctx, final List<Component> lines,
                                final TooltipFlag flag) {
        super.appendHoverText(stack, ctx, lines, flag);
        lines.add(Component.translatable("item.natureworkshop.mob_muter.hint")
                .withStyle(ChatFormatting.GRAY));
    }
}
