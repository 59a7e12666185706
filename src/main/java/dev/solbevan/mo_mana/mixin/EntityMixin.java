package dev.solbevan.mo_mana.mixin;

import dev.solbevan.mo_mana.runespell.RuneSpells;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/** Prison runes hold the bodies inside them: every move is cut at the prison's wall. */
@Mixin(Entity.class)
public abstract class EntityMixin {

    @ModifyVariable(method = "move(Lnet/minecraft/world/entity/MoverType;Lnet/minecraft/world/phys/Vec3;)V",
            at = @At("HEAD"), argsOnly = true)
    private Vec3 mo_mana$heldByPrison(Vec3 movement) {
        return RuneSpells.constrainMove((Entity) (Object) this, movement);
    }
}
