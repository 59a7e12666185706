/*
 * Sends one spell's impact particle pattern to nearby players. impact builds a single packet from
 * the cast's composition, the origin, a normalized direction, clamped radius and power, a fresh
 * random seed and the catastrophe mark, sends it to each watcher within 96 blocks, and then sends
 * it to the caster separately if the caster was not among them.
 */
package dev.solbevan.mo_mana.spell;

import dev.architectury.networking.NetworkManager;
import dev.solbevan.mo_mana.casting.SpellContext;
import dev.solbevan.mo_mana.catastrophe.CatastropheMark;
import dev.solbevan.mo_mana.network.SpellParticlePatternS2CPayload;
import dev.solbevan.mo_mana.network.Watchers;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public final class SpellParticleEffects {

	private static final double TRACKING_RANGE = 96.0D;

	private SpellParticleEffects() {
	}

	public static void impact(SpellContext context, Vec3 origin, double radius, double power) {
		// A near-zero direction (squared length below 1e-6) falls back to straight up instead of
		// being normalized.
		Vec3 direction = context.direction().lengthSqr() < 1.0E-6D
			? new Vec3(0.0D, 1.0D, 0.0D) : context.direction().normalize();
		// Radius is floored at 0.25 and power at 0.1, so a radius of 0 is sent as 0.25.
		SpellParticlePatternS2CPayload packet = new SpellParticlePatternS2CPayload(context.composition().manipulation().id(),
			context.composition().form().id(), (byte) context.composition().tier().ordinal(), origin, direction,
			(float) Math.max(0.25, radius), (float) Math.max(0.1, power), context.world().getRandom().nextLong(),
			CatastropheMark.active());
		boolean casterSeesIt = false;
		for (ServerPlayer player : Watchers.around(context.world(), origin, TRACKING_RANGE)) {
			NetworkManager.sendToPlayer(player, packet);
			if (player == context.caster()) {
				casterSeesIt = true;
			}
		}
		// The caster always receives the pattern, even when out of watcher range.
		ServerPlayer caster = context.casterPlayer();
		if (!casterSeesIt && caster != null) {
			NetworkManager.sendToPlayer(caster, packet);
		}
	}

}
