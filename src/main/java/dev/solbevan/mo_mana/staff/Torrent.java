package dev.solbevan.mo_mana.staff;

import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.item.SpellSchool;
import dev.solbevan.mo_mana.manipulation.ManaManipulations;
import dev.solbevan.mo_mana.manipulation.ManipulationTier;
import dev.solbevan.mo_mana.network.StaffFxS2CPayload;
import dev.solbevan.mo_mana.sound.SpellSounds;
import dev.solbevan.mo_mana.spell.ModDamageTypes;
import dev.solbevan.mo_mana.spell.SpellEffects;
import dev.solbevan.mo_mana.spell.SpellMagnitude;
import dev.solbevan.mo_mana.spell.SpellScaling;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Project staff spell — a channeled stream. Each pulse strikes every living entity in a
 * cone along the caster's view, damaging it and applying {@link Manaburn}.
 */
public final class Torrent implements StaffSpell {

	public static final ResourceLocation ID = MoMana.id("torrent");
	private static final ManipulationTier TIER = ManipulationTier.I;
	public static final float DROP = 0.15f;

	@Override
	public ResourceLocation id() {
		return ID;
	}

	@Override
	public SpellSchool school() {
		return SpellSchool.PROJECT;
	}

	@Override
	public ChargeProfile profile() {
		return ChargeProfile.CHANNEL;
	}

	@Override
	public List<Component> description() {
		// Turns a fraction into a whole percent: 0.25 → 25. A negative bonus shows as 0.
		long manaburn = Math.round(Math.max(0.0, MoManaConfig.get().staves.torrent.manaburnBonus) * 100.0);
		return List.of(
				Component.translatable("staff_spell.mo_mana.torrent.desc"),
				Component.translatable("staff_spell.mo_mana.torrent.desc2", manaburn));
	}

	@Override
	public void onPulse(StaffCast cast, int pulseIndex) {
		ServerPlayer caster = cast.caster();
		ServerLevel world = cast.world();
		MoManaConfig.Torrent cfg = MoManaConfig.get().staves.torrent;
		// One apex serves the cone, the search, the cover check, the FX and the sound, so they all
		// agree on where the stream starts.
		Vec3 apex = apex(caster.getEyePosition(), caster.getBbHeight());
		// The cone is rebuilt from the live look every pulse, so the stream follows the caster's
		// aim.
		AimedCone cone = new AimedCone(apex, cast.look(), cfg.range, cfg.halfAngle);

		SpellMagnitude magnitude = SpellMagnitude.of(cast.power(), ManaManipulations.PROJECT, TIER);
		// A negative config multiplier is clamped to 0, which gives zero damage rather than
		// healing.
		double damage = SpellScaling.damage(magnitude.damage(), ManaManipulations.PROJECT.damageMultiplier())
				* Math.max(0, cfg.damageMultiplier);
		DamageSource source = ModDamageTypes.source(world, ModDamageTypes.PROJECT, caster);

		List<Integer> struck = new ArrayList<>();
		// The search radius is the cone range plus 2 blocks, so boxes poking into the rim are
		// still candidates. cone.contains makes the exact test.
		for (Entity entity : SpellEffects.entitiesAround(world, caster, apex, cfg.range + 2.0)) {
			if (!(entity instanceof LivingEntity target)) continue;
			// The cheap cone test runs before the raycast.
			if (!cone.contains(target.getBoundingBox()) || !reaches(world, caster, apex, target)) continue;
			// Damage tapers toward the rim: the cone's force is on its axis
			SpellEffects.damage(target, source, damage * cone.strengthAt(target.getBoundingBox(), cfg.edgeStrength));
			// Manaburn is applied whatever the damage came to, even when a multiplier of 0 gives
			// no damage.
			Manaburn.apply(target, cfg.manaburnTicks);
			struck.add(target.getId());
		}

		// One cue per pulse, carrying every struck target
		cast.fx(StaffFxS2CPayload.Phase.PULSE, struck.stream().mapToInt(Integer::intValue).toArray(),
				apex, cast.look(), (float) cfg.range);
		// Sound on every other pulse only
		if (pulseIndex % 2 == 0) {
			// Only even pulse indexes play the sound: 0, 2, 4 and so on.
			SpellSounds.cast(world, apex, ManaManipulations.PROJECT, TIER);
		}
	}

	/** The muzzle point: 15% of the caster's height below the eye. */
	public static Vec3 apex(Vec3 eyes, float bbHeight) {
		// A caster 1.8 tall gets an apex 0.27 below the eyes.
		return eyes.subtract(0, bbHeight * DROP, 0);
	}

	/** No damage through solid cover: the path from the apex to the target's center must be clear. */
	private static boolean reaches(ServerLevel world, Entity caster, Vec3 from, LivingEntity target) {
		Vec3 to = target.getBoundingBox().getCenter();
		// Only block colliders stop the ray, and fluids are ignored. Only the target's center is
		// tested, so a target whose center is hidden is skipped even if part of it shows.
		return world.clip(new ClipContext(from, to, ClipContext.Block.COLLIDER,
				ClipContext.Fluid.NONE, caster)).getType() == HitResult.Type.MISS;
	}
}
