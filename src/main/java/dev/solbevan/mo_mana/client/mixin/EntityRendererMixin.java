/*
 * Lowers how a living entity is drawn while it sinks: after the renderer computes its render
 * offset, the sink depth from ClientRuneSpells for that partial tick is subtracted from its y.
 * Non-living entities and a zero sink keep the vanilla offset.
 */
package dev.solbevan.mo_mana.client.mixin;

import dev.solbevan.mo_mana.client.ClientRuneSpells;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** A body caught in a Vortex is drawn lowered by its sink depth. */
@Mixin(EntityRenderer.class)
public abstract class EntityRendererMixin<T extends Entity> {

    @Inject(method = "getRenderOffset(Lnet/minecraft/world/entity/Entity;F)Lnet/minecraft/world/phys/Vec3;",
            at = @At("RETURN"), cancellable = true)
    private void mo_mana$vortexSink(T entity, float partialTick, CallbackInfoReturnable<Vec3> cir) {
        if (entity instanceof LivingEntity body) {
            float sink = ClientRuneSpells.sinkOf(body, partialTick);
            if (sink != 0.0F) {
                // Injecting at RETURN lets the vanilla offset be computed first, so its x and z
                // stay and only y drops; a sink of 0.4 turns an offset of (0, 0, 0) into (0, -0.4,
                // 0).
                cir.setReturnValue(cir.getReturnValue().subtract(0.0, sink, 0.0));
            }
        }
    }
}
