package dev.solbevan.mo_mana.mixin;

import dev.solbevan.mo_mana.staff.FreezeLocks;

import net.minecraft.world.entity.Mob;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** A frozen mob skips its AI step and stands there like a statue. */
@Mixin(Mob.class)
public abstract class FrozenMobMixin {

    @Inject(method = "serverAiStep()V", at = @At("HEAD"), cancellable = true)
    private void mo_mana$frozenThinksNothing(CallbackInfo ci) {
        // Cancelling at HEAD skips the whole server AI step for this tick. The entity's physics
        // outside that step still run.
        if (FreezeLocks.isFrozen((Mob) (Object) this)) {
            ci.cancel();
        }
    }
}
