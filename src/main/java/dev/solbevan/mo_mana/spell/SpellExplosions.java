/*
 * Registers an empty particle type and triggers real explosions that use it. Level.explode
 * receives NOTHING for both explosion particle slots, so the blast shows no vanilla particles,
 * while damage and the generic explosion sound stay. register() must run before NOTHING.get() is
 * called.
 */
package dev.solbevan.mo_mana.spell;

import dev.architectury.registry.registries.DeferredRegister;
import dev.architectury.registry.registries.RegistrySupplier;
import dev.solbevan.mo_mana.MoMana;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/** Detonations spells make: real explosions with no particles of their own. */
public final class SpellExplosions {
    private static final DeferredRegister<ParticleType<?>> PARTICLES =
            DeferredRegister.create("mo_mana", Registries.PARTICLE_TYPE);

    /**
     * An empty particle type used in place of the vanilla explosion particles.
     */
    public static final RegistrySupplier<SimpleParticleType> NOTHING =
            PARTICLES.register(MoMana.id("nothing"), () -> new SimpleParticleType(false) { });

    private SpellExplosions() {
    }

    public static void register() {
        PARTICLES.register();
    }

    public static Explosion detonate(Level world, @Nullable Entity source, double x, double y, double z,
                                     float power, Level.ExplosionInteraction type) {
        // The damage calculator is null and fire is off. The default damage source is built from
        // the source entity, which may be null.
        return world.explode(source, Explosion.getDefaultDamageSource(world, source),
                null, x, y, z, power, false, type,
                NOTHING.get(), NOTHING.get(), SoundEvents.GENERIC_EXPLODE);
    }
}
