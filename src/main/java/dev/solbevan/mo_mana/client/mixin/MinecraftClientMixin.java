/*
 * Makes the entity ClientCharge picks glow: at the start of the glowing check a match forces true
 * and skips the vanilla test; otherwise the vanilla result stands.
 */
package dev.solbevan.mo_mana.client.mixin;

import dev.solbevan.mo_mana.client.ClientCharge;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** The target picked while winding up a cast is drawn glowing. */
@Mixin(Minecraft.class)
public abstract class MinecraftClientMixin {

    @Inject(method = "shouldEntityAppearGlowing(Lnet/minecraft/world/entity/Entity;)Z", at = @At("HEAD"), cancellable = true)
    private void mo_mana$pickedTargetGlows(Entity entity, CallbackInfoReturnable<Boolean> cir) {
        if (ClientCharge.glows(entity)) {
            // Only true is ever forced, so entities glowing for other reasons keep glowing.
            cir.setReturnValue(true);
        }
    }
}
