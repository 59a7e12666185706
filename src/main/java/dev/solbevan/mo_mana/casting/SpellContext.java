package dev.solbevan.mo_mana.casting;

import dev.solbevan.mo_mana.rune.RuneDefinition;
import dev.solbevan.mo_mana.spell.SpellMagnitude;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/** One cast in flight: who cast what, from where, at what, and at which strength. */
public record SpellContext(ServerLevel world, LivingEntity caster, SpellComposition composition, Vec3 origin,
                           Vec3 direction, Vec3 targetPosition, @Nullable Entity targetEntity, double manaBefore,
                           double manaAfter, SpellMagnitude magnitude, long gameTime) {

    /** The caster when it is a player, else null. */
    @Nullable
    public ServerPlayer casterPlayer() {
        return caster instanceof ServerPlayer player ? player : null;
    }

    public RuneDefinition rune() {
        return composition.manipulationRune();
    }

    public double committedMana() {
        return composition.committedMana();
    }

    /** The cast's power, in the units {@link dev.solbevan.mo_mana.spell.SpellScaling#damage} takes. */
    public double power() {
        return magnitude.damage();
    }

    public double force() {
        return magnitude.force();
    }

    public double area() {
        return magnitude.area();
    }
}
