/*
 * Plays a manipulation's cast or impact sound at a point for players nearby, with volume rising
 * and pitch falling as the tier's ordinal grows.
 */
package dev.solbevan.mo_mana.sound;

import dev.solbevan.mo_mana.manipulation.ManaManipulation;
import dev.solbevan.mo_mana.manipulation.ManipulationTier;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

/** A family's cast and impact sounds, louder and deeper with each tier. */
public final class SpellSounds {
    private SpellSounds() {
    }

    public static void cast(ServerLevel world, Vec3 at, ManaManipulation manipulation, ManipulationTier tier) {
        play(world, at, manipulation.castSound(), tier);
    }

    public static void impact(ServerLevel world, Vec3 at, ManaManipulation manipulation, ManipulationTier tier) {
        play(world, at, manipulation.impactSound(), tier);
    }

    private static void play(ServerLevel world, Vec3 at, SoundEvent sound, ManipulationTier tier) {
        // The null player leaves no one excluded. Volume is 0.8 + 0.2 × ordinal and pitch 1.1 −
        // 0.1 × ordinal, so ordinal 0 gives 0.8 and 1.1, and ordinal 2 gives 1.2 and 0.9.
        world.playSound(null, at.x, at.y, at.z, sound, SoundSource.PLAYERS,
                0.8F + 0.2F * tier.ordinal(), 1.1F - 0.1F * tier.ordinal());
    }
}
