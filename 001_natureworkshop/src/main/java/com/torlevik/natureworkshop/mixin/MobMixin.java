package com.torlevik.natureworkshop.mixin;

import com.torlevik.natureworkshop.keeper.Clipping;
import com.torlevik.natureworkshop.keeper.Enclosures;

import net.minecraft.world.entity.Mob;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Runs the keeper tools' beforeMove hooks where the move control steers: after the AI step has
 *  set the move target, just before {@code MoveControl.tick()} uses it up. */
@Mixin(Mob.class)
public abstract class MobMixin {
    @Inject(method = "serverAiStep", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/ai/control/MoveControl;tick()V"))
    private void natureworkshop$beforeMove(CallbackInfo ci) {
        Mob mob = (Mob) (Object) this;
        Clipping.beforeMove(mob);
        Enclosures.beforeMove(mob);
    }
}
