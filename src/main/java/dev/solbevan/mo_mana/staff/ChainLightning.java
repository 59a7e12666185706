package dev.solbevan.mo_mana.staff;

import dev.architectury.event.events.common.LifecycleEvent;
import dev.architectury.event.events.common.TickEvent;
import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.entity.SummonedEntity;
import dev.solbevan.mo_mana.item.SpellSchool;
import dev.solbevan.mo_mana.manipulation.ManaManipulations;
import dev.solbevan.mo_mana.manipulation.ManipulationTier;
import dev.solbevan.mo_mana.sound.SpellSounds;
import dev.solbevan.mo_mana.spell.ModDamageTypes;
import dev.solbevan.mo_mana.spell.SpellEffects;
import dev.solbevan.mo_mana.spell.SpellFx;
import dev.solbevan.mo_mana.spell.SpellMagnitude;
import dev.solbevan.mo_mana.spell.SpellScaling;
import dev.solbevan.mo_mana.spell.StatusTags;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Destabilize: a bolt to the target in the look direction, then arcs on from there.
 *
 * <p>The first strike hits the aimed target (or whatever living thing the look ray touches). If
 * nothing is found, an arc is drawn to where the look ray stops and nothing else happens. After the
 * first strike, the chain jumps every {@code jumpDelayTicks} to the nearest living thing within
 * {@code jumpRange} of the last strike that has not been struck yet, is not the caster's own summon,
 * and is in line of sight.
 *
 * <h3>Damage</h3><ul>
 *   <li>Strike {@code n} of the chain is dealt {@code damage * (1 - falloffPerJump) ^ n}; the
 *       first strike is strike zero and full strength.
 *   <li>Every strike is multiplied by the target's status-tag damage multiplier for destabilize.
 * </ul>
 *
 * @see MoManaConfig.ChainLightning
 */
public final class ChainLightning implements StaffSpell {

    public static final ResourceLocation ID = MoMana.id("chain_lightning");

    /** The tier the spell is cast at. */
    private static final ManipulationTier TIER = ManipulationTier.II;

    /** Every chain in flight. Ticked by {@link #registerLifecycleHooks()}, cleared on shutdown. */
    private static final List<Chain> CHAINS = new ArrayList<>();

    @Override public ResourceLocation id() { return ID; }

    @Override public SpellSchool school() { return SpellSchool.DESTABILIZE; }

    @Override public ChargeProfile profile() { return ChargeProfile.WIND_UP; }

    @Override
    public List<Component> description() {
        return List.of(Component.translatable(
                "staff_spell.mo_mana.chain_lightning.desc",
                Math.max(1, MoManaConfig.get().staves.chainLightning.maxTargets)));
    }

    @Override
    public void onRelease(StaffCast cast) {
        ServerPlayer caster = cast.caster();
        ServerLevel world = cast.world();
        MoManaConfig.ChainLightning cfg = MoManaConfig.get().staves.chainLightning;

        Vec3 look = cast.look();
        // The lance point sits a little ahead of and below the eyes. Every arc of the cast starts
        // here.
        Vec3 lance = caster.getEyePosition().add(look.scale(0.6)).subtract(0.0, 0.35, 0.0);

        LivingEntity first = cast.target(cfg.range);
        // With no aimed target, fall back to whatever living thing the look ray touches.
        if (first == null) first = inLine(caster, cfg.range);

        // The cast sound plays whether or not anything is hit.
        SpellSounds.cast(world, lance, ManaManipulations.DESTABILIZE, TIER);

        if (first == null) {
            // Nothing in line: draw a single arc to where the look ray stops.
            Vec3 clip = caster.getEyePosition().add(look.scale(cfg.range));
            BlockHitResult miss = world.clip(new ClipContext(caster.getEyePosition(), clip,
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster));
            // If no block is hit, the arc runs the full range.
            Vec3 ground = miss.getType() == HitResult.Type.MISS ? clip : miss.getLocation();
            SpellFx.arc(world, ManaManipulations.DESTABILIZE, lance, ground, 1);
            return;
        }

        SpellMagnitude magnitude = SpellMagnitude.of(cast.power(), ManaManipulations.DESTABILIZE, TIER);
        double damage = SpellScaling.damage(magnitude.damage(), ManaManipulations.DESTABILIZE.damageMultiplier())
                * Math.max(0.0, cfg.damageMultiplier);

        Chain chain = new Chain(world, caster, magnitude, damage, lance, first);
        // Strike zero is dealt now; the chain is only kept if more strikes may follow.
        if (chain.jump()) CHAINS.add(chain);
    }

    /**
     * The nearest living thing the look ray actually touches.
     *
     * <p>Clipped against blocks first, so a creature behind a wall is no target.
     */
    private static @Nullable LivingEntity inLine(ServerPlayer caster, double range) {
        Vec3 eye = caster.getEyePosition();
        Vec3 clip = eye.add(caster.getViewVector(1f).scale(range));
        BlockHitResult wall = caster.level().clip(new ClipContext(eye, clip,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster));
        Vec3 end = wall.getType() == HitResult.Type.MISS ? clip : wall.getLocation();

        // Sweeping the caster's box along the ray and inflating it by a block gathers every entity
        // whose box could touch the ray.
        AABB box = caster.getBoundingBox().expandTowards(end.subtract(eye)).inflate(1.0);
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(caster, eye, end, box,
                e -> e instanceof LivingEntity le && le.isAlive() && !le.isSpectator()
                        && e.isPickable() && SpellEffects.isSpellTarget(e),
                end.distanceToSqr(eye));
        return hit != null && hit.getEntity() instanceof LivingEntity le ? le : null;
    }

    /** Ticks the chains in flight after every server tick and drops them when the server stops. */
    public static void registerLifecycleHooks() {
        TickEvent.SERVER_POST.register(server -> tick());
        // Chains hold the level and the caster. Clearing them on stop keeps them from outliving
        // the server.
        LifecycleEvent.SERVER_STOPPING.register(server -> CHAINS.clear());
    }

    private static void tick() {
        if (CHAINS.isEmpty()) return;
        var it = CHAINS.iterator();
        while (it.hasNext()) {
            Chain chain = it.next();
            // wait is set to delay after each strike, so with delay 3 the next strike lands on the
            // third tick after.
            if (--chain.wait > 0) continue;
            if (!chain.jump()) it.remove();
        }
    }

    /**
     * One cast's worth of strikes. The first strike is dealt when the cast is released; every
     * later one follows {@code jumpDelayTicks} after the last. The chain ends when the target
     * budget is spent or no target is found.
     */
    private static final class Chain {
        private final ServerLevel world;
        private final ServerPlayer caster;
        private final SpellMagnitude magnitude;
        /**
         * UUIDs of every target struck so far, so no entity is struck twice within one chain.
         */
        private final Set<UUID> struck = new HashSet<>();

        private final int maxStrikes;
        private final double falloff;
        private final double jumpRange;
        private final int delay;

        private double damage;
        private Vec3 from;

        /** The target of the first strike; later strikes search for the nearest one. */
        private @Nullable LivingEntity next;

        private int strikes;
        private int wait;

        Chain(ServerLevel world, ServerPlayer caster, SpellMagnitude magnitude,
                double damage, Vec3 from, LivingEntity first) {
            MoManaConfig.ChainLightning cfg = MoManaConfig.get().staves.chainLightning;
            this.world = world;
            this.caster = caster;
            this.magnitude = magnitude;
            this.damage = damage;
            this.from = from;
            this.next = first;
            // At least one strike is always allowed. Falloff is kept in 0..1 so the strength
            // factor never goes negative, and the delay is at least one tick.
            this.maxStrikes = Math.max(1, cfg.maxTargets);
            this.falloff = Math.max(0.0, Math.min(1.0, cfg.falloffPerJump));
            this.jumpRange = Math.max(0.0, cfg.jumpRange);
            this.delay = Math.max(1, cfg.jumpDelayTicks);
        }

        /**
         * Strike the next target.
         *
         * @return {@code true} while more strikes are allowed, {@code false} once the budget is
         *     spent or no living target was found.
         */
        boolean jump() {
            LivingEntity target = next != null ? next : nearest();
            // Only the first strike uses the given target. Every later one searches.
            next = null;
            // A dead or removed target ends the chain at once.
            if (target == null || !target.isAlive() || target.isRemoved()) return false;

            Vec3 to = midpoint(target);
            boolean direct = strikes == 0;
            SpellFx.arc(world, ManaManipulations.DESTABILIZE, from, to, direct ? 2 : 1);
            SpellFx.pulse(world, ManaManipulations.DESTABILIZE, to, direct ? 0.9 : 0.6);

            // Each strike after the first is weakened by the falloff once more.
            double striking = damage * Math.pow(1.0 - falloff, strikes)
                    * StatusTags.damageMultiplier("destabilize", StatusTags.of(target));
            SpellEffects.damage(target, ModDamageTypes.source(world, ModDamageTypes.DESTABILIZE, caster), striking);
            // Affliction strength fades by the same factor as the damage. For example, falloff
            // 0.25 on strike 2 gives 0.5625.
            ManaManipulations.DESTABILIZE.afflict(world, caster, target, magnitude,
                    Math.pow(1.0 - falloff, strikes));
            SpellSounds.impact(world, to, ManaManipulations.DESTABILIZE,
                    direct ? TIER : ManipulationTier.I);

            struck.add(target.getUUID());
            from = to;
            strikes++;
            wait = delay;
            // With maxTargets 1, this is already false after strike zero, so the chain is never
            // kept.
            return strikes < maxStrikes;
        }

        /**
         * The nearest living thing within {@code jumpRange} of the last strike that has not been
         * struck yet, is not the caster's own summon and can be reached without crossing blocks.
         */
        private @Nullable LivingEntity nearest() {
            // The box is a cube reaching jumpRange each way. The sphere test below trims its
            // corners.
            AABB box = AABB.ofSize(from, jumpRange * 2, jumpRange * 2, jumpRange * 2);
            LivingEntity nearest = null;
            // Starting at jumpRange squared drops anything outside the sphere. Equal distances
            // keep the earlier entity.
            double bestSq = jumpRange * jumpRange;
            for (var e : world.getEntities(caster, box, e ->
                    e instanceof LivingEntity le && le.isAlive() && !le.isSpectator()
                            && SpellEffects.isSpellTarget(e)
                            && !struck.contains(e.getUUID())
                            && !ownSummon(e))) {
                Vec3 mid = midpoint(e);
                double sq = mid.distanceToSqr(from);
                // The cheap distance test runs before the block clip.
                if (sq > bestSq) continue;
                // The arc does not pass through blocks.
                if (!clear(mid)) continue;
                bestSq = sq;
                nearest = (LivingEntity) e;
            }
            return nearest;
        }

        private boolean ownSummon(Entity e) {
            return e instanceof SummonedEntity s && caster.getUUID().equals(s.mo_mana$getSummonerUuid());
        }

        /** Is there line of sight from where the arc last landed to this point? */
        private boolean clear(Vec3 to) {
            BlockHitResult wall = world.clip(new ClipContext(from, to,
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster));
            return wall.getType() == HitResult.Type.MISS;
        }

        /**
         * A point at 55% of the height, used both as the arc's endpoint and for measuring jump
         * distances.
         */
        private static Vec3 midpoint(Entity e) { return e.position().add(0.0, e.getBbHeight() * 0.55, 0.0); }
    }
}
