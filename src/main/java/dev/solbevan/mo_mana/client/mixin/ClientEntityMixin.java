/*
 * Overrides two Entity queries on the client at their start: the team colour becomes the charge
 * colour for an entity ClientCharge says glows, and the fire animation is forced on for an entity
 * ClientManaburn reports burning; otherwise the vanilla method runs.
 */
package dev.solbevan.mo_mana.client.mixin;

import dev.solbevan.mo_mana.client.ClientCharge;
import dev.solbevan.mo_mana.client.ClientManaburn;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** How the client draws an entity: the picked target's outline in the charge colour, and flames while manaburned. */
@Mixin(Entity.class)
public abstract class ClientEntityMixin {

    @Inject(method = "getTeamColor()I", at = @At("HEAD"), cancellable = true)
    private void mo_mana$chargeColour(CallbackInfoReturnable<Integer> cir) {
        if (ClientCharge.glows((Entity) (Object) this)) {
            // Setting the return value on this cancellable callback ends the method here, so the
            // entity's own team colour is never consulted.
            cir.setReturnValue(ClientCharge.glowColour());
        }
    }

    @Inject(method = "displayFireAnimation()Z", at = @At("HEAD"), cancellable = true)
    private void mo_mana$manaburnFlames(CallbackInfoReturnable<Boolean> cir) {
        if (ClientManaburn.burning((Entity) (Object) this)) {
            cir.setReturnValue(true);
        }
    }
}
