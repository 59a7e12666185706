package dev.solbevan.mo_mana.spell;

import dev.solbevan.mo_mana.casting.PreparedSpell;
import dev.solbevan.mo_mana.casting.SpellComposition;
import dev.solbevan.mo_mana.casting.SpellContext;
import dev.solbevan.mo_mana.catastrophe.CatastropheManager;
import dev.solbevan.mo_mana.catastrophe.CatastropheMark;
import dev.solbevan.mo_mana.catastrophe.CatastropheResult;
import dev.solbevan.mo_mana.compat.ManaCompat;
import dev.solbevan.mo_mana.compat.RpgManaBridge;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.form.SpellForm;
import dev.solbevan.mo_mana.mana.ManaData;
import dev.solbevan.mo_mana.mana.ManaManager;
import dev.solbevan.mo_mana.manipulation.ManaManipulation;
import dev.solbevan.mo_mana.manipulation.ManipulationTier;
import dev.solbevan.mo_mana.manipulation.TierThresholds;
import dev.solbevan.mo_mana.network.MoManaNetworking;
import dev.solbevan.mo_mana.rune.RuneDefinition;
import dev.solbevan.mo_mana.sound.ModSounds;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Validates a prepared spell, charges mana, resolves target and tier, then runs the cast and any
 * catastrophe.
 */
public final class SpellResolver {

	/**
	 * resolve itself only returns NOT_ALLOWED_TO_CAST, IN_DEBT and EXCEEDS_OVERDRAW. Any other
	 * values come from callers.
	 */
	public enum Rejection {
		UNKNOWN_MANIPULATION, UNKNOWN_FORM, TARGET_OUT_OF_RANGE, INVALID_MANA, EXCEEDS_OVERDRAW,
		NOT_ALLOWED_TO_CAST, NOTHING_PREPARED,
		ON_COOLDOWN,
		/** A deferred-mana player cannot afford the scaled spend. */
		IN_DEBT
	}

	/**
	 * A rejection always has success false and no catastrophe. A resolved cast has a null
	 * rejection, and success reports whether the spell manifested.
	 */
	public record Outcome(boolean success, @Nullable Rejection rejection, @Nullable CatastropheResult catastrophe) {
		public static Outcome rejected(Rejection rejection) {
			return new Outcome(false, rejection, null);
		}

		@Nullable
		public Rejection rejection() {
			return this.rejection;
		}

		@Nullable
		public CatastropheResult catastrophe() {
			return this.catastrophe;
		}
	}

	private SpellResolver() {
	}

	public static Outcome resolve(LivingEntity caster, PreparedSpell spell, @Nullable Vec3 clientTarget) {
		return resolve(caster, spell, clientTarget, null);
	}

	/**
	 * All rejection checks run before any mana is spent, so a rejected cast has no side effects.
	 */
	public static Outcome resolve(LivingEntity caster, PreparedSpell spell, @Nullable Vec3 clientTarget,
								  @Nullable Entity pickedTarget) {
		RuneDefinition rune = spell.rune();
		ManaManipulation manipulation = rune.manipulation();
		SpellForm form = spell.form();
		double requestedMana = spell.committedMana();
		if (!canCast(caster)) {
			return Outcome.rejected(Rejection.NOT_ALLOWED_TO_CAST);
		}
		ManaData mana = ManaManager.of(caster);
		double multiplier = manipulation.manaCostMultiplier();

		// A deferred-mana player must be able to afford the scaled spend when debt casting is blocked.
		double requestedBill = requestedMana * multiplier;
		// Only players are checked, and only when mana is deferred and blockCastingInDebt is set.
		if (caster instanceof Player player && ManaCompat.deferred()
			&& MoManaConfig.get().compat.blockCastingInDebt
			&& !RpgManaBridge.canAfford(player, requestedBill)) {
			return Outcome.rejected(Rejection.IN_DEBT);
		}
		// The overdraw check uses the unclamped bill, so a request that would later be clamped can
		// still be rejected here.
		if (!ManaManager.canCommit(caster, requestedBill)) {
			return Outcome.rejected(Rejection.EXCEEDS_OVERDRAW);
		}
		ServerLevel world = (ServerLevel) caster.level();
		Vec3 origin = caster.getEyePosition();
		Vec3 direction = caster.getViewVector(1.0F).normalize();
		// A picked entity is targeted at half its bounding-box height. This skips the ray cast and
		// the client-target check.
		Targeting targeting = pickedTarget != null
			? new Targeting(pickedTarget.position().add(0, pickedTarget.getBbHeight() * 0.5, 0), pickedTarget)
			: resolveTarget(world, caster, origin, direction, clientTarget);
		double manaBefore = mana.getCurrentMana();
		// Clamp the committed mana so its scaled cost never exceeds the castable maximum.
		double committed = multiplier > 0.0 ? Math.min(requestedMana, mana.getMaximumCastableMana() / multiplier)
			: requestedMana;
		double charged = committed * multiplier;
		// Mana is spent before the cast runs, so it is charged even when the spell fails to
		// manifest.
		mana.spend(charged);
		double manaAfter = mana.getCurrentMana();
		// Use the tier locked on the prepared spell if present; else derive it from the committed mana.
		ManipulationTier tier = spell.lockedTier() != null ? spell.lockedTier()
			: TierThresholds.of(mana.getMaxMana(), mana.getManaEfficiency()).tierFor(committed);
		SpellComposition composition = new SpellComposition(rune, form, committed, tier);
		SpellMagnitude magnitude = SpellMagnitude.of(caster, manipulation, tier);
		SpellContext context = new SpellContext(world, caster, composition, origin, direction,
			targeting.position(), targeting.entity(), manaBefore, manaAfter, magnitude, world.getGameTime());
		// Roll once, then run both the cast and the catastrophe under the same strike mark.
		CatastropheManager.Roll roll = CatastropheManager.roll(context);
		// Registry behaviour runs first. form.cast only runs when tryCast returns false.
		boolean manifested = CatastropheMark.during(roll.strikes(),
			() -> SpellBehaviourRegistry.tryCast(context) || form.cast(context));
		// The catastrophe is applied after the cast, whether or not the cast manifested.
		CatastropheResult catastrophe = CatastropheMark.during(roll.strikes(),
			() -> CatastropheManager.apply(context, roll));
		announce(caster, context, catastrophe);
		return new Outcome(manifested, null, catastrophe);
	}

	/** A caster may cast while alive and not spectating. */
	private static boolean canCast(LivingEntity caster) {
		return caster.isAlive() && !caster.isSpectator();
	}

	private static final class Targeting {
		private final Vec3 position;
		private final @Nullable Entity entity;

		private Targeting(Vec3 position, @Nullable Entity entity) {
			this.position = position;
			this.entity = entity;
		}

		public Vec3 position() {
			return this.position;
		}

		public @Nullable Entity entity() {
			return this.entity;
		}
	}

	private static Targeting resolveTarget(ServerLevel world, LivingEntity caster, Vec3 origin, Vec3 direction,
										   @Nullable Vec3 clientTarget) {
		MoManaConfig.Casting cfg = MoManaConfig.get().casting;
		Aim aim = aim(world, caster, origin, direction);
		Vec3 clip = aim.position();

		// Accept the client-reported target only when it lies within tolerance of the server's aim;
		// otherwise keep the server's aim.
		Vec3 chosen = clip;
		// closerThan is a strict distance test. A target exactly at the tolerance falls back to
		// the server aim.
		if (clientTarget != null && clientTarget.closerThan(clip, cfg.targetValidationTolerance)) {
			chosen = clientTarget;
		}
		// The entity always comes from the server's aim, even when the client's position is kept.
		return new Targeting(chosen, aim.entity());
	}

	/**
	 * The caster's aim: the clipped world position and, when an entity was struck before the
	 * surface, that entity.
	 */
	public record Aim(Vec3 position, @Nullable Entity entity) {
		@Nullable
		public Entity entity() {
			return this.entity;
		}
	}

	public static Aim aim(Level world, LivingEntity caster, Vec3 origin, Vec3 direction) {
		MoManaConfig.Casting cfg = MoManaConfig.get().casting;
		// The direction must be a unit vector for targetRange to be measured in blocks. resolve
		// normalizes it.
		Vec3 end = origin.add(direction.scale(cfg.targetRange));
		HitResult block = world.clip(new ClipContext(origin, end,
			ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster));
		// A miss places the aim at the full range end.
		Vec3 clip = block.getType() == HitResult.Type.MISS ? end : block.getLocation();

		// Nearest pickable entity intersecting the (possibly shortened) segment.
		AABB search = new AABB(origin, clip).inflate(1.0D);
		EntityHitResult entityHit = ProjectileUtil.getEntityHitResult(
			caster, origin, clip, search,
			e -> !e.isSpectator() && e.isAlive() && e.isPickable(),
			clip.distanceToSqr(origin));
		if (entityHit != null) {
			// The position is the point where the ray meets the entity's box, not the entity's
			// centre.
			return new Aim(entityHit.getLocation(), entityHit.getEntity());
		}
		return new Aim(clip, null);
	}

	/**
	 * Plays the catastrophe sound and sends the catastrophe strength to the caster when a catastrophe
	 * occurred, then sends the caster the cast feedback.
	 */
	public static void announce(LivingEntity caster, SpellContext context, CatastropheResult catastrophe) {
		ServerLevel world = context.world();
		ServerPlayer player = context.casterPlayer();
		if (catastrophe.occurred()) {
			// A null player sends the sound to everyone nearby, the caster included.
			world.playSound(null, caster.getX(), caster.getY(), caster.getZ(),
				ModSounds.CATASTROPHE, SoundSource.PLAYERS, 1.0F, 1.0F);
			if (player != null) {
				MoManaNetworking.sendCatastrophe(player, (float) catastrophe.strength());
			}
		}
		// Feedback code: 2 when a catastrophe occurred, 0 otherwise.
		if (player != null) {
			MoManaNetworking.sendCastFeedback(player,
				catastrophe.occurred() ? (byte) 2 : (byte) 0);
		}
	}
}
