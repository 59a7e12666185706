package dev.solbevan.mo_mana.staff;

import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.effect.ManaAfflictions;
import dev.solbevan.mo_mana.effect.MomentumSlams;
import dev.solbevan.mo_mana.ground.GroundSynergy;
import dev.solbevan.mo_mana.item.SpellSchool;
import dev.solbevan.mo_mana.manipulation.ManaManipulations;
import dev.solbevan.mo_mana.manipulation.ManipulationTier;
import dev.solbevan.mo_mana.network.StaffFxS2CPayload;
import dev.solbevan.mo_mana.sound.SpellSounds;
import dev.solbevan.mo_mana.spell.SpellEffects;
import dev.solbevan.mo_mana.spell.SpellFx;
import dev.solbevan.mo_mana.spell.SpellMagnitude;
import dev.solbevan.mo_mana.spell.SpellScaling;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Waterbending staff spell — ONE posed fan-sweep whose side alternates with every cast.
 * The projection is {@link WaterSweep} end to end: membership and the throw derive from
 * the same plane and fan.
 */
public final class Waterbending implements StaffSpell {

	public static final ResourceLocation ID = MoMana.id("waterbending");
	private static final ManipulationTier TIER = ManipulationTier.I;
	public static final float DROP = 0.15f;
	/** The alternation memory, keyed weakly by the caster. */
	private static final Map<Object, Memory> MEMORY = new WeakHashMap<>();

	/** @param nextLeft the NEXT cast's side. Memory also remembers WHEN the last cast
	 *  fired, so a cold start AND a stale memory both open with the right. */
	private record Memory(boolean nextLeft, long lastCastTick) {
	}

	@Override
	public ResourceLocation id() {
		return ID;
	}

	@Override
	public SpellSchool school() {
		return SpellSchool.LIQUEFY;
	}

	@Override
	public ChargeProfile profile() {
		return ChargeProfile.WIND_UP;
	}

	@Override
	public List<Component> description() {
		return List.of(
				Component.translatable("staff_spell.mo_mana.waterbending.desc"),
				Component.translatable("staff_spell.mo_mana.waterbending.desc2"));
	}

	@Override
	public void onRelease(StaffCast cast) {
		ServerPlayer caster = cast.caster();
		ServerLevel world = cast.world();
		MoManaConfig.Waterbending cfg = MoManaConfig.get().staves.waterbending;

		// The side is consumed on every release, even when the sweep strikes nothing.
		boolean left = nextSide(caster, world.getGameTime(), cfg.idleResetTicks);

		// Origin: 15% of the caster's height below the eye, like Torrent's apex
		Vec3 origin = caster.getEyePosition().subtract(0, caster.getBbHeight() * DROP, 0);
		WaterSweep sweep = WaterSweep.of(origin, caster.getYRot(), caster.getXRot(),
				cfg.reach, cfg.halfAngle, left);

		SpellMagnitude magnitude = SpellMagnitude.of(cast.power(), ManaManipulations.LIQUEFY, TIER);
		// A negative push multiplier is clamped to 0.
		double speed = SpellScaling.knockback(magnitude.force(), Math.max(0, cfg.pushMultiplier));
		// Soak affliction, scaled from the spell's duration
		int soakTicks = SpellScaling.effectDurationTicks(magnitude.duration(), 0.6);
		// The amplifier is computed even when the soak duration is 0. It is then unused.
		int soakAmp = SpellScaling.afflictionAmplifier(magnitude, 1.0);

		List<Integer> struck = new ArrayList<>();
		for (Entity entity : SpellEffects.entitiesAround(world, caster, origin, cfg.reach + 2.0)) {
			if (!(entity instanceof LivingEntity target)) continue;
			if (!sweep.contains(target.getBoundingBox())) continue;

			// A ZERO throw direction leaves only the lift below.
			Vec3 flight = sweep.throwDirection(target.getBoundingBox().getCenter()).scale(speed);
			// A negative lift is clamped to 0. The lift is added on top of the throw's own
			// vertical part.
			target.push(flight.x, flight.y + Math.max(0, cfg.lift), flight.z);
			// Flags the entity so the new velocity is sent to clients, including a struck player's
			// own client.
			target.hurtMarked = true;
			// Mark the throw for a momentum slam, scaled by the ground under the target
			MomentumSlams.mark(target, MoManaConfig.get().scaling.slamWindowTicks, caster,
				GroundSynergy.multiplierUnder(target, ManaManipulations.LIQUEFY));

			// Extinguish
			target.setRemainingFireTicks(0);
			// Soak is applied only when the scaled duration is positive.
			if (soakTicks > 0) ManaAfflictions.apply(target, ManaManipulations.LIQUEFY.id(), soakTicks, soakAmp);

			SpellFx.burst(world, ManaManipulations.LIQUEFY,
					new Vec3(target.getX(), target.getY(0.5), target.getZ()), 0.5, 10);
			struck.add(target.getId());
		}

		// One cue; the magnitude's sign carries the side
		cast.fx(StaffFxS2CPayload.Phase.FIRE, struck.stream().mapToInt(Integer::intValue).toArray(),
				origin, origin, left ? -1f : 1f);
		SpellSounds.cast(world, origin, ManaManipulations.LIQUEFY, TIER);
	}

	/** The next cast's side, consuming the memory. A first cast and a cast after more
	 *  than {@code idleResetTicks} of silence both go right. */
	static boolean nextSide(Object caster, long now, int idleResetTicks) {
		Memory m = MEMORY.get(caster);
		// Left only when there is memory, it is within the idle window, and it says left. With
		// idleResetTicks = 40: a cast at tick 100 goes right, at 130 goes left, and at 200 goes
		// right again. A negative window is clamped to 0, so only casts in the same tick
		// alternate.
		boolean left = m != null && now - m.lastCastTick() <= Math.max(0, idleResetTicks) && m.nextLeft();
		// Always rewritten with the opposite side and the current time, so each cast flips the
		// next one.
		MEMORY.put(caster, new Memory(!left, now));
		return left;
	}
}
