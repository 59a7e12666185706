package dev.solbevan.mo_mana.runespell;

import dev.architectury.event.events.common.LifecycleEvent;
import dev.architectury.event.events.common.TickEvent;
import dev.architectury.networking.NetworkManager;
import dev.solbevan.mo_mana.casting.SpellContext;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.mana.ManaManager;
import dev.solbevan.mo_mana.manipulation.ManaManipulation;
import dev.solbevan.mo_mana.network.RuneSpellS2CPayload;
import dev.solbevan.mo_mana.network.Watchers;
import dev.solbevan.mo_mana.rune.PracticeTracker;
import dev.solbevan.mo_mana.spell.ManaArcs;
import dev.solbevan.mo_mana.spell.SpellEffects;
import dev.solbevan.mo_mana.spell.SpellFx;
import dev.solbevan.mo_mana.spell.SpellScaling;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Placing, tending, and ending Rune Spells.
 * <p>
 * Once a tick every level walks its {@linkplain RuneSpells ledger}: following runes ride
 * their host, every live field acts on its occupants, and spent runes end with their
 * finale. After all levels have ticked, the shared holds and launches are reconciled.
 */
public final class RuneSpellServer {

    private RuneSpellServer() {
    }

    /**
     * Ids start at 1 and are shared by every level.
     */
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    /** Beyond this, a watcher is no longer told of a rune at all. */
    private static final double TRACKING_RANGE = 96.0;

    /** Ticks between the Static field's shocks. */
    private static final int STATIC_CHARGE_INTERVAL = 10;

    public static void registerLifecycleHooks() {
        TickEvent.SERVER_LEVEL_POST.register(RuneSpellServer::tick);
        // After every level has ticked, the shared holds and the launches reconcile in one pass.
        TickEvent.SERVER_POST.register(server -> {
            RuneHolds.apply();
            tickLaunches();
        });
        // A level's ledger is dropped when that level unloads.
        LifecycleEvent.SERVER_LEVEL_UNLOAD.register(RuneSpells::clear);
        LifecycleEvent.SERVER_STOPPING.register(server -> {
            // Lifts every recorded modifier and drops launch tracking.
            RuneHolds.releaseAll();
            LAUNCHED.clear();
        });
    }

    /**
     * Lay a rune for one cast. Returns {@code true} if a rune was placed; when there is no
     * ground beneath the target, the spent mana is refunded and {@code false} returned.
     */
    public static boolean place(SpellContext context) {
        ManaManipulation family = context.composition().manipulation();
        RuneKind kind = RuneKind.forFamily(family.id().getPath());
        // A family with no rune kind returns false without the refund that fizzle gives.
        if (kind == null) {
            return false;
        }
        ServerLevel world = context.world();
        LivingEntity caster = context.caster();
        MoManaConfig.RuneStrokes cfg = MoManaConfig.get().runeStrokes;

        // A living target becomes the host; any other target drops to the ground beneath it.
        LivingEntity host = context.targetEntity() instanceof LivingEntity living && living != caster && living.isAlive()
                ? living : null;
        // The target point is stepped 0.2 back along the cast direction before the downward
        // search.
        Vec3 from = host != null ? host.position()
                : context.targetPosition().subtract(context.direction().scale(0.2));
        // This is null when no ground lies within maxDropToGround below.
        Vec3 ground = RuneSpells.groundBelow(world, from, cfg.maxDropToGround);
        if (ground == null) {
            fizzle(context);
            return false;
        }

        // One rune of a kind per caster: re-channelling ends the old one with its finale.
        for (RuneSpell old : RuneSpells.snapshot(world)) {
            if (old.kind() == kind && old.owner().equals(caster.getUUID())) {
                end(world, old, true);
            }
        }

        // Only kinds with a follow time ride their host.
        int hostId = host != null && kind.followTicks() > 0 ? host.getId() : -1;
        // A hosted rune keeps the host's x and z but sits at the ground height found.
        Vec3 center = host != null ? new Vec3(host.getX(), ground.y, host.getZ()) : ground;

        RuneSpell rune = new RuneSpell(NEXT_ID.incrementAndGet(), kind, context.rune().id(), caster.getUUID(),
                center, hostId, world.getGameTime(), kind.lifetimeTicks(), kind.followTicks(), kind.radius(), context);
        RuneSpells.add(world, rune);
        sync(world, center, RuneSpellS2CPayload.of(rune));

        sound(world, center, SoundEvents.ENCHANTMENT_TABLE_USE, 0.8f, 1.4f);
        SpellFx.burst(world, family, center.add(0, 0.2, 0), rune.radius() * 0.5, 12);
        return true;
    }

    /** No ground was found: refund the mana and tell the caster. */
    private static void fizzle(SpellContext context) {
        // Refunds only a positive difference, so a free or gaining cast refunds nothing.
        double spent = context.manaBefore() - context.manaAfter();
        if (spent > 0) {
            ManaManager.of(context.caster()).addMana(spent);
        }
        ServerPlayer player = context.casterPlayer();
        if (player != null) {
            player.displayClientMessage(Component.translatable("message.mo_mana.rune_no_ground").withStyle(ChatFormatting.GRAY), true);
        }
    }

    /** End one rune, with its finale when told to. Safe to call more than once per rune. */
    private static void end(ServerLevel world, RuneSpell rune, boolean finale) {
        // end can run from place and from tick in the same server tick. The snapshot in tick may
        // still hold a rune that place has already ended.
        if (rune.ended) {
            return;
        }
        rune.ended = true;
        if (finale) {
            // The finale hits whoever stands in the bubble at the moment it ends.
            finale(world, rune, occupants(world, rune));
        }
        RuneSpells.remove(world, rune.id());
        // Watchers are told around the rune's last center.
        sync(world, rune.center(), RuneSpellS2CPayload.ended(rune.id()));
    }

    /** Carry the followers, tend the fields, end the spent. */
    private static void tick(ServerLevel world) {
        List<RuneSpell> runes = RuneSpells.snapshot(world);
        if (runes.isEmpty()) {
            return;
        }
        long now = world.getGameTime();
        for (RuneSpell rune : runes) {
            // Runes without a cast context do nothing.
            if (rune.ended || rune.context == null) {
                continue;
            }
            // The anchor moves first, so the field and its occupants are judged where the rune now
            // is.
            RuneSpells.updateAnchor(world, rune);

            List<LivingEntity> on = occupants(world, rune);
            during(world, rune, on, rune.age(now));

            // On the final tick the field still acts once before the finale.
            if (now >= rune.endTick()) {
                end(world, rune, true);
            }
        }
    }

    /**
     * The living bodies standing within the bubble. Unless the kind affects its caster,
     * the caster's side — the caster, their tamed entities and their allies — is spared.
     */
    private static List<LivingEntity> occupants(ServerLevel world, RuneSpell rune) {
        Vec3 c = rune.center();
        double r = rune.radius();
        // The box is only a coarse prefilter. contains applies the exact column test on the feet.
        AABB box = new AABB(c.x - r, c.y - 0.5, c.z - r, c.x + r, c.y + rune.kind().reach() + 2.0, c.z + r);
        return world.getEntitiesOfClass(LivingEntity.class, box, body -> body.isAlive()
                && !body.isSpectator() && rune.contains(body)
                && (rune.kind().affectsCaster() || !isCastersSide(rune, body)));
    }

    /** Whether {@code body} is the rune's owner, owned by them, or allied to the caster. */
    private static boolean isCastersSide(RuneSpell rune, LivingEntity body) {
        if (rune.isOwnersSide(body)) {
            return true;
        }
        LivingEntity caster = rune.context.caster();
        // A caster that is no longer available spares no allies.
        return caster != null && caster.isAlliedTo(body);
    }

    /** The per-tick field effects, by kind. */
    private static void during(ServerLevel world, RuneSpell rune, List<LivingEntity> on, int age) {
        ManaManipulation family = rune.context.composition().manipulation();
        Vec3 c = rune.center();
        MoManaConfig.RuneStrokes cfg = MoManaConfig.get().runeStrokes;
        switch (rune.kind()) {
            case FLAME -> {
                if (age % 3 == 0) {
                    SpellFx.wisp(world, family, c.add(0, 0.15, 0), rune.radius() * 0.6, 3);
                }
                if (age == rune.followTicks()) { // the moment it stops following its host
                    sound(world, c, SoundEvents.CREEPER_PRIMED, 0.9f, 1.3f);
                }
            }
            case FROSTBITE -> {
                // Every pulse freezes harder than the last — an escalating clock.
                int interval = Math.max(1, cfg.frostbitePulseInterval);
                if (age > 0 && age % interval == 0) {
                    pulseFrost(world, rune, on, age / interval, interval);
                }
            }
            case STATIC -> {
                // Age 0 counts, so the first shock lands on the placement tick.
                if (age % STATIC_CHARGE_INTERVAL == 0) {
                    for (LivingEntity body : on) {
                        family.afflict(world, rune.context.caster(), body, rune.context.magnitude(), 1.0);
                        practice(rune, body);
                    }
                }
                if (age % 4 == 0) {
                    SpellFx.wisp(world, family, c.add(0, 0.2, 0), rune.radius() * 0.7, 3);
                }
            }
            case VORTEX -> {
                for (LivingEntity body : on) {
                    // Holds are declared anew each tick. A body that leaves the bubble loses them
                    // at the next reconcile.
                    RuneHolds.want(body, RuneHolds.Hold.SINKING);
                    RuneHolds.want(body, RuneHolds.Hold.GROUNDED);
                    practice(rune, body);
                }
                if (age % 4 == 0) {
                    SpellFx.wisp(world, family, c.add(0, 0.1, 0), rune.radius() * 0.8, 4);
                }
            }
            case GRAVITY -> {
                for (LivingEntity body : on) {
                    RuneHolds.want(body, RuneHolds.Hold.GROUNDED);
                    // Airborne bodies are also pulled down harder.
                    if (!body.onGround()) {
                        RuneHolds.want(body, RuneHolds.Hold.HEAVY);
                    }
                    practice(rune, body);
                }
                if (age % 5 == 0) {
                    SpellFx.wisp(world, family, c.add(0, 0.1, 0), rune.radius() * 0.8, 3);
                }
            }
            case UPDRAFT -> {
                // Each thing lifted only once: the gust is the spell, not a ride.
                for (LivingEntity body : on) {
                    // Only bodies within one block above the center are lofted. The UUID set stops
                    // a body that leaves and returns from being lofted again by this rune.
                    if (body.getY() - c.y > 1.0 || !rune.launched.add(body.getUUID())) {
                        continue;
                    }
                    launch(body, cfg.updraftLaunchSpeed);
                    practice(rune, body);
                    sound(world, body.position(), SoundEvents.WIND_CHARGE_BURST.value(), 0.8f, 1.1f);
                    SpellFx.burst(world, family, body.position(), 0.6, 10);
                }
                if (age % 4 == 0) {
                    SpellFx.wisp(world, family, c.add(0, 0.3, 0), rune.radius() * 0.6, 3);
                }
            }
            case PRISON -> {
                for (LivingEntity body : on) {
                    practice(rune, body);
                }
                if (age % 5 == 0) {
                    SpellFx.wisp(world, family, c.add(0, 0.5, 0), rune.radius(), 4);
                }
            }
        }
    }

    /** One pulse of the cold: a growing freeze and a small affliction. */
    private static void pulseFrost(ServerLevel world, RuneSpell rune, List<LivingEntity> on, int pulse, int interval) {
        ManaManipulation family = rune.context.composition().manipulation();
        // Each pulse covers its interval's thaw and adds more freeze the later it comes.
        int add = interval * 2 + MoManaConfig.get().runeStrokes.frostbiteFreezePerPulse * pulse;
        int cap = 140 + interval * 2;
        for (LivingEntity body : on) {
            body.setTicksFrozen(Math.min(cap, body.getTicksFrozen() + add));
            family.afflict(world, rune.context.caster(), body, rune.context.magnitude(), 0.5);
            practice(rune, body);
        }
        SpellFx.nova(world, family, rune.center().add(0, 0.1, 0), rune.radius(), 0);
        // Pitch rises by 0.1 with each pulse.
        sound(world, rune.center(), SoundEvents.PLAYER_HURT_FREEZE, 0.7f, 0.8f + 0.1f * pulse);
    }

    /** Each rune's finale, dealt at the strength of the cast it was laid with. */
    private static void finale(ServerLevel world, RuneSpell rune, List<LivingEntity> on) {
        if (rune.context == null) {
            return;
        }
        SpellContext context = rune.context;
        ManaManipulation family = context.composition().manipulation();
        MoManaConfig.RuneStrokes cfg = MoManaConfig.get().runeStrokes;
        Vec3 c = rune.center();
        double baseDamage = SpellScaling.damage(context.power(), family.damageMultiplier());
        switch (rune.kind()) {
            case FLAME -> {
                SpellFx.explosion(world, family, c.add(0, 0.4, 0), rune.radius(), 1);
                sound(world, c, SoundEvents.GENERIC_EXPLODE.value(), 0.9f, 1.2f);
                for (LivingEntity body : on) {
                    // Falloff reaches half a block past the bubble, so bodies at its rim still
                    // take a share.
                    double share = SpellEffects.falloff(c, body, rune.radius() + 0.5);
                    SpellEffects.damage(body, family.damageSource(context), baseDamage * cfg.flameDamageShare * share);
                    family.afflict(world, context.caster(), body, context.magnitude(), 1.0);
                    practice(rune, body);
                }
            }
            case STATIC -> {
                ManaArcs.column(world, c, 12, 2);
                SpellFx.blast(world, family, c.add(0, 0.2, 0), rune.radius(), 1);
                SpellFx.explosion(world, family, c.add(0, 0.3, 0), rune.radius() * 0.8, 1);
                SpellFx.nova(world, family, c.add(0, 0.1, 0), rune.radius(), 1);
                sound(world, c, SoundEvents.LIGHTNING_BOLT_IMPACT, 1.2f, 1.1f);
                sound(world, c, SoundEvents.LIGHTNING_BOLT_THUNDER, 0.7f, 1.5f);
                for (LivingEntity body : on) {
                    ManaArcs.draw(world, c.add(0, 0.2, 0), body.position().add(0, body.getBbHeight() * 0.5, 0), 1);
                    double share = SpellEffects.falloff(c, body, rune.radius() + 0.5);
                    SpellEffects.damage(body, family.damageSource(context), baseDamage * cfg.staticDamageShare * share);
                    family.afflict(world, context.caster(), body, context.magnitude(), 1.0);
                    practice(rune, body);
                }
            }
            case GRAVITY -> {
                SpellFx.nova(world, family, c.add(0, 0.1, 0), rune.radius(), 1);
                sound(world, c, SoundEvents.ANVIL_LAND, 0.6f, 0.6f);
                // With baseDamage 10 and a share of 0.5, slam is 3 + 5 = 8 blocks of fall.
                float slam = (float) (3.0 + baseDamage * cfg.gravitySlamDamageShare);
                for (LivingEntity body : on) {
                    // Only airborne bodies are slammed.
                    if (body.onGround()) {
                        continue;
                    }
                    // Driven toward the earth; the fall itself deals the damage.
                    body.setDeltaMovement(body.getDeltaMovement().x * 0.2, -2.5, body.getDeltaMovement().z * 0.2);
                    // Marks the velocity to be sent to the client, so the change shows at once.
                    body.hurtMarked = true;
                    // Only raises the fall distance, never lowers it.
                    body.fallDistance = Math.max(body.fallDistance, slam);
                    practice(rune, body);
                }
            }
            default -> {
                // The other kinds spend themselves over their life (see during).
            }
        }
    }

    // ===================================================================
    //  Practice
    // ===================================================================

    /** Credit the rune's Practice for its first encounter with a stranger. */
    private static void practice(RuneSpell rune, LivingEntity body) {
        // Practice is credited once per rune, on the first qualifying body.
        if (rune.practiced || rune.context == null) {
            return;
        }
        ServerPlayer player = rune.context.casterPlayer();
        if (player == null || body == player || body instanceof ArmorStand || !body.isAlive()) {
            return;
        }
        // The caster's own tamed entities don't count;
        if (body instanceof OwnableEntity tame && tame.getOwner() == player) {
            return;
        }
        // nor do the caster's allies.
        if (player.isAlliedTo(body)) {
            return;
        }
        rune.practiced = true;
        PracticeTracker.recordPractice(player, rune.context.rune());
    }

    // ===================================================================
    //  Launches
    // ===================================================================

    private static final Map<LivingEntity, Launch> LAUNCHED = new WeakHashMap<>();

    /** A recently lofted body: where it rose from, and when. */
    private record Launch(double fromY, long at) {}

    /** Loft a body straight up and start tracking its fall. */
    private static void launch(LivingEntity body, double speed) {
        Vec3 v = body.getDeltaMovement();
        // A body already rising faster than speed keeps its own upward motion.
        body.setDeltaMovement(v.x, Math.max(v.y, speed), v.z);
        body.hurtMarked = true;
        // Fall distance is reset here and then capped by tickLaunches, so the gust itself adds no
        // fall damage.
        body.fallDistance = 0;
        // A second launch of the same body replaces its record.
        LAUNCHED.put(body, new Launch(body.getY(), body.level().getGameTime()));
    }

    /** Cap each lofted body's fall distance at how far it has dropped below its launch height. */
    private static void tickLaunches() {
        if (LAUNCHED.isEmpty()) {
            return;
        }
        List<LivingEntity> landed = new ArrayList<>();
        for (Map.Entry<LivingEntity, Launch> entry : LAUNCHED.entrySet()) {
            LivingEntity body = entry.getKey();
            Launch launch = entry.getValue();
            long airborne = body.level().getGameTime() - launch.at();
            // Back down, removed, or still airborne after 400 ticks: stop tracking.
            if (body.isRemoved() || (body.onGround() && airborne > 2) || airborne > 400) {
                landed.add(body);
                continue;
            }
            // Launched from y 70 and now at y 66, the fall is capped at 4. Anywhere above the
            // launch height the cap is 0.
            float below = (float) Math.max(0, launch.fromY() - body.getY());
            if (body.fallDistance > below) {
                body.fallDistance = below;
            }
        }
        // Entries are removed after the loop to avoid modifying the map while iterating it.
        landed.forEach(LAUNCHED::remove);
    }

    // ===================================================================
    //  Output
    // ===================================================================

    private static void sound(ServerLevel world, Vec3 at, SoundEvent sound, float volume, float pitch) {
        // A null player means the sound reaches everyone nearby, the caster included.
        world.playSound(null, at.x, at.y, at.z, sound, SoundSource.PLAYERS, volume, pitch);
    }

    private static void sync(ServerLevel world, Vec3 at, RuneSpellS2CPayload payload) {
        // Only players within TRACKING_RANGE of the point hear of the change.
        for (ServerPlayer player : Watchers.around(world, at, TRACKING_RANGE)) {
            NetworkManager.sendToPlayer(player, payload);
        }
    }
}
