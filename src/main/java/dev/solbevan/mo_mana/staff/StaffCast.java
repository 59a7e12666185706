package dev.solbevan.mo_mana.staff;

import dev.solbevan.mo_mana.casting.ChargeSession;
import dev.solbevan.mo_mana.catastrophe.CatastropheMark;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.network.MoManaNetworking;
import dev.solbevan.mo_mana.network.StaffFxS2CPayload;
import dev.solbevan.mo_mana.rune.RuneDefinition;
import dev.solbevan.mo_mana.spell.SpellPower;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Per-cast context handed to every spell hook. Power and seed are fixed once here, so they stay
 * the same for the whole cast.
 */
public final class StaffCast {
	private final ServerPlayer caster;
	private final ServerLevel world;
	private final ItemStack staff;
	private final StaffSpell spell;
	private final ChargeSession session;
	private final double power;
	private final long seed;
	@Nullable private Object state;
	@Nullable private StaffEndReason requestedEnd;

	public StaffCast(ServerPlayer caster, ServerLevel world, ItemStack staff, StaffSpell spell, ChargeSession session) {
		this.caster = caster;
		this.world = world;
		this.staff = staff;
		this.spell = spell;
		this.session = session;
		RuneDefinition rune = spell.school().rune();
		// Power is sampled once at construction, so later changes to the caster don't affect this
		// cast. A school with no rune casts at 1.0.
		this.power = rune == null ? 1.0 : SpellPower.scale(caster, rune.manipulation());
		// Drawn once from the world random. Every FX frame carries it, so each frame of one cast
		// randomizes the same way.
		this.seed = world.random.nextLong();
	}

	/* === Context accessors === */

	public ServerPlayer caster() { return caster; }
	public ServerLevel world() { return world; }
	public ItemStack staff() { return staff; }
	public StaffSpell spell() { return spell; }

	/** Spell power fixed at cast time; 1.0 when the school has no rune. */
	public double power() { return power; }

	/** Stable per-cast seed — effects randomize from it instead of drifting frames each tick. */
	public long seed() { return seed; }

	/* === Clock — read through the {@link ChargeSession}. === */

	/** Game time the cast began. */
	public long startTick() { return session.startTick(); }

	/** Ticks held so far. */
	public int heldTicks() { return session.heldTicks(world.getGameTime()); }

	/* === Aim === */

	/** Id of the entity the cast is locked on; negative when there is none. */
	public int targetEntityId() { return session.targetEntityId(); }

	/** Aimed position of the cast, or {@code null}. */
	@Nullable
	public Vec3 aim() { return session.targetPosition(); }

	/**
	 * Re-acquire the locked entity fresh each tick (it may have died or wandered off) and
	 * line-of-sight it within {@code range} — the one rule every spell repeats.
	 */
	@Nullable
	public LivingEntity target(double range) {
		int id = session.targetEntityId();
		if (id < 0) return null;
		Entity entity = world.getEntity(id);
		// The caster is excluded, so a spell can never lock onto its own caster.
		if (!(entity instanceof LivingEntity living)
				|| !living.isAlive() || living.isSpectator() || living == caster) return null;
		// Squared distances avoid a square root. A range of 10 is compared against 100.
		if (living.distanceToSqr(caster.getEyePosition()) > range * range) return null;
		// Line of sight is checked last, because it is the costliest test.
		return caster.hasLineOfSight(living) ? living : null;
	}

	/** Targeting at the config reach plus tolerance. */
	@Nullable
	public LivingEntity target() {
		MoManaConfig.Casting cfg = MoManaConfig.get().casting;
		return target(cfg.targetRange + cfg.targetValidationTolerance);
	}

	/** The caster's live view direction. */
	public Vec3 look() {
		return caster.getViewVector(1f);
	}

	/* === Per-cast state === */

	/** The spell's own per-cast state, or {@code null}. */
	@SuppressWarnings("unchecked")
	@Nullable
	public <T> T state() {
		// Unchecked cast. If the caller's T differs from the stored type, a ClassCastException is
		// thrown at the caller's assignment, not here.
		return (T) state;
	}

	public void state(@Nullable Object state) {
		this.state = state;
	}

	/* === Ending === */

	/** End the cast; only the first reason requested wins. */
	public void end(StaffEndReason reason) {
		// Later calls are ignored, including complete() after an earlier end.
		if (requestedEnd == null) requestedEnd = reason;
	}

	public void complete() {
		end(StaffEndReason.COMPLETED);
	}

	/** The reason {@link #end} was called with, if any. */
	@Nullable
	public StaffEndReason requestedEnd() {
		return requestedEnd;
	}

	/* === FX === */

	/** Broadcast one frame of effect events for this cast's spell. */
	public void fx(StaffFxS2CPayload.Phase phase, int[] targetIds, Vec3 origin, Vec3 direction, float range) {
		// The payload carries the start tick and the seed, so every frame of this cast is tied to
		// the same cast. The catastrophe flag is sampled at send time.
		MoManaNetworking.broadcastStaffFx(caster, new StaffFxS2CPayload(
				spell.id(), phase, caster.getId(), targetIds, origin, direction,
				range, session.startTick(), seed, CatastropheMark.active()));
	}

	/** A targetless frame anchored on the caster's eyes. */
	public void fx(StaffFxS2CPayload.Phase phase, float range) {
		Vec3 eye = caster.getEyePosition();
		fx(phase, StaffFxS2CPayload.NO_TARGETS, eye, eye, range);
	}
}
