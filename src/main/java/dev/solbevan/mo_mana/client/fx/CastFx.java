package dev.solbevan.mo_mana.client.fx;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.solbevan.atlasvfx.FxAnchor;
import dev.solbevan.atlasvfx.FxBlend;
import dev.solbevan.atlasvfx.FxLight;
import dev.solbevan.atlasvfx.FxPainter;
import dev.solbevan.atlasvfx.FxPass;
import dev.solbevan.atlasvfx.Mote;
import dev.solbevan.atlasvfx.MotePool;
import dev.solbevan.atlasvfx.MoteRecipe;
import dev.solbevan.atlasvfx.Motion;
import dev.solbevan.atlasvfx.WorldRenderHook;
import dev.solbevan.mo_mana.casting.CastingPose;
import dev.solbevan.mo_mana.casting.ReleaseKind;
import dev.solbevan.mo_mana.client.ClientCastingPoses;
import dev.solbevan.mo_mana.client.ClientCharge;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.entity.WizardEntity;
import dev.solbevan.mo_mana.manipulation.ManaManipulation;
import dev.solbevan.mo_mana.rune.RuneDefinition;
import dev.solbevan.mo_mana.rune.RuneDefinitionRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Client-side wind-up, release and flourish effects. One static pipeline with all state keyed by entity, so players and wizards
 * wind up the same way.
 *
 * <p>Every effect anchors to the hand through {@link HandAnchors}: charge motes follow the hand that made them, the cores sit on the
 * palms, and the release flash appears where the charge was held.</p>
 *
 * <p>Motes are pooled and capped. Their counts scale with {@link MoManaFx#density()}; the cores are always drawn in full.</p>
 *
 * <p>Everything is drawn into an {@link FxPainter} from {@code atlasvfx}, both for the world pass and the first-person pass.</p>
 */
public final class CastFx {

    /** One pool budgets every channel — charge (continuous) and burst (spikes) both compete for it. */
    private static final int MAX_MOTES = 1_600;
    /** Casters farther than this get no effects. */
    private static final double RANGE = 64.0;
    /** Scale of the whole effect in the first-person arms. */
    private static final float FIRST_PERSON_SCALE = 0.5F;
    /** How much of the off hand's emission the main-hand palm gets. */
    private static final float MAIN_HAND_SHARE = 0.35F;
    /** Lifetime of a release flash. */
    private static final int FLASH_TICKS = 7;
    /** Lifetime of the little flare that marks a full charge. */
    private static final int READY_TICKS = 6;
    /** How many ticks a release flash keeps trailing motes from its hand. */
    private static final int TRAIL_TICKS = 6;

    private static final MotePool MOTES = new MotePool(MAX_MOTES);
    private static final Map<Integer, Charge> CHARGES = new HashMap<>();
    private static final List<Flash> FLASHES = new ArrayList<>();
    private static final Random RANDOM = new Random();

    private CastFx() {
    }

    /** A live wind-up on one caster. */
    private static final class Charge {
        final long startTick;
        final int duration;
        CastFxStyle style;
        boolean ready;
        /** Per-hand emission accumulators ([0]=off hand, [1]=main hand): fractional mote counts carry across ticks so low rates
         * still emit. */
        final float[][] owed = new float[2][16];

        Charge(final long startTick, final int duration, final CastFxStyle style) {
            this.startTick = startTick;
            // At least one tick, so progress never divides by zero. A duration of zero or less
            // completes on the first tick.
            this.duration = Math.max(1, duration);
            this.style = style;
        }
    }

    /** Anchors a mote to one caster's palm for as long as that caster is charging. */
    private record Hand(int entityId, HumanoidArm arm, boolean inView) implements FxAnchor {
        /**
         * True only while the caster still has a charge. Removing the charge ends it for every
         * mote anchored to that hand.
         */
        public boolean held() {
            return CHARGES.containsKey(entityId);
        }

        @Nullable
        public Vec3 position(final float tickDelta) {
            if (inView) {
                return viewPalm(arm);
            }
            final ClientLevel level = Minecraft.getInstance().level;
            // Null once the caster has left the level.
            return level != null && level.getEntity(entityId) instanceof final LivingEntity caster
                    ? HandAnchors.world(caster, arm, tickDelta) : null;
        }
    }

    /** A one-shot effect: a release flash, or a ready flare when {@link #kind} is null. */
    private static final class Flash {
        final int entityId;
        final HumanoidArm arm;
        final CastFxStyle style;
        /** Null = the ready-state flare. */
        @Nullable
        final ReleaseKind kind;
        final int tier;
        /** Cast direction captured at trigger time, so a throw keeps flying the way it was thrown even as the player turns away. */
        final Vec3 forward;
        final int seed;
        final int life;
        /** Whether this flash also draws a ring around the caster's body — the flourish signature. */
        final boolean bodyRing;
        int age;

        Flash(final int entityId, final HumanoidArm arm, final CastFxStyle style, @Nullable final ReleaseKind kind, final int tier,
                final Vec3 forward, final int life, final boolean bodyRing) {
            this.entityId = entityId;
            this.arm = arm;
            this.style = style;
            this.kind = kind;
            this.tier = tier;
            this.forward = forward;
            // Each flash gets its own seed, which fixes its petal layout and its release sprite.
            this.seed = RANDOM.nextInt();
            this.life = life;
            this.bodyRing = bodyRing;
        }
    }

    /** Drop everything: motes, charges, flashes and cached hand anchors. */
    public static void clear() {
        MOTES.clear();
        CHARGES.clear();
        FLASHES.clear();
        HandAnchors.clear();
    }

    // --- Tick ---------------------------------------------------------------

    /** Advance every effect one client tick: reconcile wind-ups against the live pose snapshot, emit charge motes, step the motes
     * and the one-shots. */
    public static void tick(final Minecraft client) {
        final ClientLevel level = client.level;
        // Without a level or player, every piece of state is dropped, so nothing carries into the
        // next world.
        if (level == null || client.player == null) {
            clear();
            return;
        }
        final long now = level.getGameTime();
        // Prunes the cached anchors once every 20 game ticks rather than every tick.
        if (now % 20L == 0L) {
            HandAnchors.prune();
        }
        final float density = MoManaFx.density();
        // Everyone winding up this tick, from the pose snapshot.
        final Set<Integer> winding = new HashSet<>();
        for (final var entry : ClientCastingPoses.all().entrySet()) {
            if (entry.getValue().charging() || isWizardWindingUp(level, entry.getKey(), entry.getValue())) {
                winding.add(entry.getKey());
            }
        }
        // Our own wind-up comes from ClientCharge.
        if (ClientCharge.winding()) {
            // Our own wind-up is added whatever the pose snapshot says.
            winding.add(client.player.getId());
        }
        for (final int id : winding) {
            if (!(level.getEntity(id) instanceof final LivingEntity caster) || !visible(client, caster)) {
                CHARGES.remove(id);
                continue;
            }
            final CastFxStyle style = CastFxStyles.of(familyOf(windingRune(client, id)));
            final int duration = caster instanceof WizardEntity
                    ? MoManaConfig.get().wizard.windUpTicks
                    : MoManaConfig.get().casting.chargeTicks;
            // The start tick and duration are fixed when the charge is first seen. A config change
            // mid-charge only affects the next wind-up.
            final Charge charge = CHARGES.computeIfAbsent(id, key -> new Charge(now, duration, style));
            charge.style = style; // a rune swapped mid-charge recolours the charge
            final float progress = progress(charge, now, 0F);
            // The ready flag makes the flare fire once per charge. A new charge object, created
            // after the old one was dropped, arms it again.
            if (!charge.ready && progress >= 1F) {
                charge.ready = true;
                FLASHES.add(new Flash(id, offArm(caster), style, null, 0, HandAnchors.facing(caster, 1F), READY_TICKS, false));
            }
            windUp(level, caster, charge, progress, density);
        }
        // Drop charges whose wind-up ended.
        CHARGES.keySet().retainAll(winding);
        tickMotes();
        tickFlashes(level, density);
    }

    // --- Release ------------------------------------------------------------

    /** Fire the release effect for an entity. */
    public static void onRelease(final int entityId, final ReleaseKind kind, @Nullable final ResourceLocation rune, final int tier) {
        onRelease(entityId, kind, rune, tier, false);
    }

    /**
     * Fire the release effect for an entity, optionally in its catastrophic style. The style comes from the rune, else from the
     * charge being released, else the default one.
     */
    public static void onRelease(final int entityId, final ReleaseKind kind, @Nullable final ResourceLocation rune, final int tier,
            final boolean catastrophe) {
        final Minecraft client = Minecraft.getInstance();
        final ClientLevel level = client.level;
        if (level == null || !(level.getEntity(entityId) instanceof final LivingEntity caster) || !visible(client, caster)) {
            // A release for a caster we can't see or don't have still ends its charge, so no stale
            // wind-up lingers in the map.
            CHARGES.remove(entityId);
            return;
        }
        final Charge charge = CHARGES.remove(entityId); // the charge dies with the cast — the flash takes over
        final CastFxStyle style = CastFxStyles.maybeCatastrophic(
                rune != null ? CastFxStyles.of(familyOf(rune)) : charge != null ? charge.style : CastFxStyles.of(null), catastrophe);
        // Tier stays in 0..2. Across that range the flash radius grows 1.0 to 1.5 times, the
        // petals number 6 to 10 and the burst counts grow 1.0 to 1.7 times.
        final int clampedTier = Mth.clamp(tier, 0, 2);
        final float density = MoManaFx.density();
        final Vec3 forward = HandAnchors.facing(caster, 1F); // committed direction: a throw flies this way even after the player turns
        final HumanoidArm off = offArm(caster);
        // Only the off-hand flash carries the body ring, so a flourish draws one ring even though
        // it makes two flashes.
        FLASHES.add(new Flash(entityId, off, style, kind, clampedTier, forward, FLASH_TICKS, kind == ReleaseKind.FLOURISH));
        burst(level, caster, off, style, kind, clampedTier, forward, density);
        if (kind == ReleaseKind.FLOURISH) {
            // A flourish releases from both palms, the second one lighter.
            final HumanoidArm main = off.getOpposite();
            FLASHES.add(new Flash(entityId, main, style, kind, clampedTier, forward, FLASH_TICKS, false));
            burst(level, caster, main, style, kind, clampedTier, forward, density * 0.6F);
        }
    }

    // --- Surge --------------------------------------------------------------

    /** How strongly this entity's casting effect is surging, 0..1: rises with charge progress and spikes on release, 0 when the
     * entity isn't charging or flashing. */
    public static float surge(final int entityId, final float tickDelta) {
        float surge = 0F;
        final Charge charge = CHARGES.get(entityId);
        final Minecraft client = Minecraft.getInstance();
        if (charge != null && client.level != null) {
            // A charge maps progress 0..1 onto a surge of 0.25..0.80. Release flashes fall
            // linearly from 1 to 0 over their life and win when they are higher. Ready flares
            // (null kind) never count: with a 7-tick life at age 2 and tickDelta 0.5, a release
            // gives 1 - 2.5/7 ≈ 0.64.
            surge = 0.25F + 0.55F * progress(charge, client.level.getGameTime(), tickDelta);
        }
        for (final Flash flash : FLASHES) {
            if (flash.entityId == entityId && flash.kind != null) {
                surge = Math.max(surge, 1F - (flash.age + tickDelta) / flash.life);
            }
        }
        return Mth.clamp(surge, 0F, 1F);
    }

    // --- Wind-up ------------------------------------------------------------

    private static void windUp(final ClientLevel level, final LivingEntity caster, final Charge charge, final float progress,
            final float density) {
        final CastFxStyle style = charge.style;
        // Emission ramps from a sparse start up to full as the charge completes.
        final float intensity = (0.3F + 0.7F * progress) * density;
        final HumanoidArm off = offArm(caster);
        final HumanoidArm[] arms = { off, off.getOpposite() }; // off hand first at full rate, main hand quieter
        for (int hand = 0; hand < arms.length; hand++) {
            final HumanoidArm arm = arms[hand];
            final float share = hand == 0 ? 1F : MAIN_HAND_SHARE;
            int slot = 0;
            for (final MoteRecipe recipe : style.charge()) {
                int count = owe(charge.owed[hand], slot++, recipe.rate() * intensity * share);
                // Motes the full pool can't take are dropped, not owed again. The fraction was
                // already settled by owe.
                while (count-- > 0 && MOTES.hasRoom()) {
                    spawnCharging(caster, arm, recipe);
                }
            }
        }
    }

    /** Accumulate a fractional emission per charge term and pay out whole motes, so quantization never idles an effect. */
    private static int owe(final float[] owed, final int slot, final float amount) {
        // Only sixteen accumulators exist per hand, so charge recipes past the sixteenth never
        // emit.
        if (slot >= owed.length) {
            return 0;
        }
        owed[slot] += amount;
        // Pays out only whole motes and keeps the fraction. At a rate of 0.4 per tick the account
        // runs 0.4, 0.8, 1.2, pays one mote on the third tick and carries 0.2 forward.
        final int whole = (int) owed[slot];
        owed[slot] -= whole;
        return whole;
    }

    private static void spawnCharging(final LivingEntity caster, final HumanoidArm arm, final MoteRecipe recipe) {
        // In the arms the motes shrink with the effect — at full size they are as large as the hand holding them.
        final boolean inView = HandAnchors.firstPerson(caster);
        final float scale = inView ? FIRST_PERSON_SCALE : caster.getScale();
        final Motion motion = recipe.motion();
        if (motion == Motion.GATHER || motion == Motion.ORBIT) {
            // Gathering and orbiting motes stay attached to this hand's palm.
            MOTES.add(Mote.anchored(recipe, new Hand(caster.getId(), arm, inView), RANDOM, scale));
            return;
        }
        // Free motes start at the palm's world position.
        Vec3 palm = HandAnchors.world(caster, arm, 1F);
        final Vec3 velocity;
        if (motion == Motion.FALL) {
            // Falling motes drift sideways by at most 0.005 per tick and start just below the
            // palm.
            velocity = new Vec3((RANDOM.nextDouble() - 0.5) * 0.01, -0.005, (RANDOM.nextDouble() - 0.5) * 0.01);
            palm = palm.add(0, -0.06 * scale, 0);
        } else { // rising up and out of the palm
            final Vector3f out = randomUnit();
            // The upward part is at least 0.5 before the recipe speed, so rising motes always
            // leave the palm going up.
            velocity = new Vec3(out.x * 0.5, Math.abs(out.y) * 0.5 + 0.5, out.z * 0.5).scale(recipe.speed());
        }
        // Free motes in the first-person arms are sized at 0.6, slightly larger than anchored
        // ones.
        MOTES.add(Mote.free(recipe, palm, velocity, RANDOM, inView ? 0.6F : scale));
    }

    // --- Burst --------------------------------------------------------------

    private static void burst(final ClientLevel level, final LivingEntity caster, final HumanoidArm arm, final CastFxStyle style,
            final ReleaseKind kind, final int tier, final Vec3 forward, final float density) {
        final Vec3 palm = HandAnchors.world(caster, arm, 1F);
        // Bursts shrink in first person too.
        final float scale = HandAnchors.firstPerson(caster) ? FIRST_PERSON_SCALE * 1.6F : caster.getScale();
        final float more = 1F + 0.35F * tier;
        for (final MoteRecipe recipe : style.burst()) {
            // Rounded, so a recipe whose scaled rate is under 0.5 emits nothing. A rate of 10 at
            // tier 2 and density 1 gives round(17) = 17 motes.
            final int count = Math.round(recipe.rate() * more * density);
            for (int i = 0; i < count && MOTES.hasRoom(); i++) {
                final Vec3 direction = scatter(kind, forward);
                // The random factor spans 0.55..1.30, and tier adds up to 30% on top.
                final double speed = recipe.speed() * (0.55 + RANDOM.nextDouble() * 0.75) * (1 + 0.15 * tier);
                MOTES.add(Mote.free(recipe, palm, direction.scale(speed), RANDOM, scale));
            }
        }
    }

    private static Vec3 scatter(final ReleaseKind kind, final Vec3 forward) {
        final Vector3f random = randomUnit();
        if (kind == ReleaseKind.THROW) {
            // The jitter of at most 0.55 around a unit forward vector, then renormalised, keeps a
            // throw's motes in a cone around the committed direction.
            return forward.add(random.x * 0.55, random.y * 0.55, random.z * 0.55).normalize();
        }
        // Anything else sprays upward over a hemisphere, fountain-like.
        return new Vec3(random.x, Math.abs(random.y) * 0.4 + 0.1, random.z).normalize();
    }

    // --- Tick + render ------------------------------------------------------

    private static void tickMotes() {
        MOTES.tick();
    }

    /** Step flashes, and let a fresh release flash leave a short trail of motes from its hand. */
    private static void tickFlashes(final ClientLevel level, final float density) {
        final Iterator<Flash> iterator = FLASHES.iterator();
        while (iterator.hasNext()) {
            final Flash flash = iterator.next();
            // Only release flashes trail, only during their first TRAIL_TICKS ticks, and only with
            // a style that has a burst recipe, whose first recipe is reused.
            if (flash.kind != null && flash.age < TRAIL_TICKS && !flash.style.burst().isEmpty()
                    && level.getEntity(flash.entityId) instanceof final LivingEntity caster) {
                final MoteRecipe trail = flash.style.burst().get(0);
                final Vec3 palm = HandAnchors.world(caster, flash.arm, 1F);
                // At least one mote per tick, even when density rounds the count to zero.
                final int count = Math.max(1, Math.round(2 * density));
                for (int i = 0; i < count && MOTES.hasRoom(); i++) {
                    final Vector3f r = randomUnit();
                    MOTES.add(Mote.free(trail, palm, new Vec3(r.x * 0.015, r.y * 0.015, r.z * 0.015), RANDOM,
                            HandAnchors.firstPerson(caster) ? FIRST_PERSON_SCALE : 0.8F));
                }
            }
            // Age advances after the trail check, so trails cover ages 0..5. A release flash is
            // removed once its age reaches 7.
            if (++flash.age >= flash.life) {
                iterator.remove();
            }
        }
    }

    /** World pass: charge cores, flashes and every world mote. */
    public static void renderWorld(final WorldRenderHook.Context context) {
        final Minecraft client = Minecraft.getInstance();
        final ClientLevel level = client.level;
        if (level == null || context.consumers() == null || context.matrices() == null) {
            return;
        }
        // The common case, when nothing is active, costs nothing.
        if (MOTES.isEmpty() && CHARGES.isEmpty() && FLASHES.isEmpty()) {
            return; // the common case — pay nothing
        }
        final float tickDelta = context.tickDelta();
        final FxPainter painter = FxPainter.world(context.consumers(), context.matrices().last().pose(),
                new Quaternionf(context.camera().rotation()), context.camera().getPosition());
        // A fresh cache each frame. Palms shift with tickDelta, so positions must not carry over
        // to the next frame.
        final Map<Long, Vec3> palms = new HashMap<>();
        drawWorld(painter, level, palms, tickDelta);
        painter.finish();
    }

    private static void drawWorld(final FxPainter painter, final ClientLevel level, final Map<Long, Vec3> palms,
            final float tickDelta) {
        // Everything is drawn once per pass, in the passes' fixed order.
        for (final FxPass pass : FxPass.ordered()) {
            painter.begin(pass);
            for (final var entry : CHARGES.entrySet()) {
                // Skipped here because the first-person pass draws our own cores at the view-model
                // palms.
                if (!(level.getEntity(entry.getKey()) instanceof final LivingEntity caster) || HandAnchors.firstPerson(caster)) {
                    continue; // our own charge is drawn by the first-person pass
                }
                final Charge charge = entry.getValue();
                final float elapsed = level.getGameTime() - charge.startTick + tickDelta;
                final float progress = progress(charge, level.getGameTime(), tickDelta);
                final HumanoidArm off = offArm(caster);
                final float scale = caster.getScale(); // cores scale with the caster's size
                drawCore(painter, level, palm(palms, caster, off, tickDelta), charge, progress, elapsed, scale, caster.getId());
                // The main hand's core is smaller, and its pick differs from the off hand's, so
                // the two cores don't show identical sprites.
                drawCore(painter, level, palm(palms, caster, off.getOpposite(), tickDelta), charge, progress, elapsed, scale * 0.45F, caster.getId() + 1);
                // A marked caster's tattoo flows from shoulder to palm as the charge builds.
                if (TattooFx.isMarked(caster) && !caster.isInvisible()) {
                    TattooFx.flow(painter, HandAnchors.shoulder(caster, off, tickDelta), palm(palms, caster, off, tickDelta),
                            progress, caster.tickCount + tickDelta);
                }
            }
            for (final Flash flash : FLASHES) {
                if (!(level.getEntity(flash.entityId) instanceof final LivingEntity caster)) {
                    continue;
                }
                // Checked before the first-person skip below. The first-person pass never draws
                // body rings.
                if (flash.bodyRing) { // flourish signature — drawn in the world even for our own first-person caster
                    drawBodyRing(painter, caster, flash, palm(palms, caster, flash.arm, tickDelta), tickDelta);
                }
                if (HandAnchors.firstPerson(caster)) {
                    continue; // our own flash is drawn by the first-person pass
                }
                // The direction committed at trigger time, however the caster has turned since.
                final Vec3 forward = flash.forward;
                drawFlash(painter, palm(palms, caster, flash.arm, tickDelta), new Vector3f((float) forward.x, (float) forward.y,
                        (float) forward.z), flash, tickDelta, caster.getScale());
            }
            MOTES.draw(painter, level, false, tickDelta, -1);
        }
    }

    /** First-person pass: our own charge cores, flashes and view-model motes, drawn at our palms. */
    public static void renderFirstPerson(final PoseStack matrices, final MultiBufferSource.BufferSource consumers,
            final float tickDelta, final int packedLight) {
        final Minecraft client = Minecraft.getInstance();
        final LocalPlayer player = client.player;
        if (player == null || client.level == null || !HandAnchors.firstPerson(player) || player.isInvisible()) {
            return;
        }
        final Charge charge = CHARGES.get(player.getId());
        // With nothing of our own active, the shared buffers are left untouched.
        final boolean anyFlash = FLASHES.stream().anyMatch(flash -> flash.entityId == player.getId());
        final boolean anyMote = MOTES.anyInView();
        if (charge == null && !anyFlash && !anyMote) {
            return; // nothing of our own is active: leave the shared buffers untouched
        }
        // Pending draws are flushed first, so ours land on top of them.
        consumers.endBatch(); // flush pending draws before ours
        final PoseStack.Pose pose = matrices.last();
        // Only the rotation of the current pose is kept. With an identity matrix and a zero origin
        // the painter then works in the view-model space the palms come from.
        final Quaternionf facing = new Matrix4f(pose.pose()).getNormalizedRotation(new Quaternionf());
        final FxPainter painter = FxPainter.world(consumers, new Matrix4f(), facing, Vec3.ZERO);
        final HumanoidArm off = offArm(player);
        final Vec3 look = player.getViewVector(tickDelta);
        final Vector3f viewForward = new Vector3f((float) look.x, (float) look.y, (float) look.z);
        for (final FxPass pass : FxPass.ordered()) {
            painter.begin(pass);
            if (charge != null) {
                final float elapsed = client.level.getGameTime() - charge.startTick + tickDelta;
                final float progress = progress(charge, client.level.getGameTime(), tickDelta);
                drawCore(painter, null, viewPalm(off), charge, progress, elapsed, FIRST_PERSON_SCALE, player.getId());
                drawCore(painter, null, viewPalm(off.getOpposite()), charge, progress, elapsed, FIRST_PERSON_SCALE * 0.45F, player.getId() + 1);
            }
            for (final Flash flash : FLASHES) {
                if (flash.entityId == player.getId()) {
                    drawFlash(painter, viewPalm(flash.arm), viewForward, flash, tickDelta, FIRST_PERSON_SCALE);
                }
            }
            // Motes that live in the view model.
            MOTES.draw(painter, null, true, tickDelta, packedLight);
        }
        // Commits our draws before anything else draws.
        consumers.endBatch(); // commit ours before anything else draws
    }

    // --- Drawing ------------------------------------------------------------

    private static void drawCore(final FxPainter painter, @Nullable final ClientLevel level, final Vec3 palm, final Charge charge,
            final float progress, final float time, final float scale, final int pick) {
        final CastFxStyle style = charge.style;
        final float pulse = CastFxCurves.pulse(time, progress, charge.ready);
        final float grown = CastFxCurves.grow(progress) * pulse * scale;
        final int light = FxLight.at(level, palm); // lit layers take the light at the palm
        if (style.rift()) {
            // A dark hole with a contour ring.
            final float hole = 0.085F * grown;
            painter.rift(palm, hole, time * 0.004F);
            painter.ring(palm, painter.facing(), hole * 1.08F, 0.035F * grown, style.glow(), 0.85F);
        }
        painter.glow(palm, 0.34F * grown, style.glow(), 0.30F + 0.30F * progress);
        for (final CastFxStyle.CoreLayer layer : style.core()) {
            // The fraction of the layer's cycle elapsed: a 20-tick cycle at time 45 gives 0.25.
            // Layers with no cycle hold their first frame.
            final float life = layer.cycleTicks() > 0 ? (time / layer.cycleTicks()) % 1F : 0F;
            painter.sprite(layer.blend(), layer.sprite(), life, pick, layer.cycleTicks() > 0, palm,
                    layer.size() * grown, time * layer.spinPerTick(), layer.tint(), layer.alpha() * (0.45F + 0.55F * progress),
                    layer.blend() == FxBlend.LIT ? light : LightTexture.FULL_BRIGHT, false);
        }
        painter.glow(palm, 0.10F * grown, style.hot(), 0.7F + 0.25F * progress);
    }

    /** The release flash or ready flare: hot glows, plus a ring for the flare or petals (and, for a throw, vortex arms and a
     * shock ring) for a release. */
    private static void drawFlash(final FxPainter painter, final Vec3 palm, final Vector3f forward, final Flash flash,
            final float tickDelta, final float scale) {
        final CastFxStyle style = flash.style;
        final float t = Mth.clamp((flash.age + tickDelta) / flash.life, 0F, 1F);
        // Quadratic fade: halfway through the flash the glows are at a quarter strength.
        final float fade = (1F - t) * (1F - t);
        final Quaternionf facing = painter.facing();
        if (flash.kind == null) {
            // Ready flare: a bright little pop and out.
            final float r = 0.32F * scale;
            painter.glow(palm, r * (0.8F + 0.6F * t), style.glow(), 0.8F * fade);
            painter.glow(palm, r * 0.3F, style.hot(), 1F * fade);
            painter.ring(palm, facing, r * (0.4F + 1.6F * t), r * 0.22F * (1F - t), style.hot(), 0.9F * (1F - t));
            return;
        }
        final float radius = 0.5F * (1F + 0.25F * flash.tier) * scale;
        // Reaches full size at 18% of the life, just over one tick of a 7-tick flash.
        final float grow = Math.min(1F, t / 0.18F); // snap out to full size early
        final boolean throwing = flash.kind == ReleaseKind.THROW;
        // A throw's flash sits slightly ahead of the palm along the committed direction.
        final Vec3 centre = throwing ? palm.add(forward.x * 0.12F * scale, forward.y * 0.12F * scale, forward.z * 0.12F * scale) : palm;
        if (style.rift()) { // a hole that tears open and shuts again
            // The hole opens to its widest at t ≈ 0.36, shuts at t ≈ 0.71 and stays shut for the
            // rest of the flash.
            final float open = (float) Math.sin(Math.PI * Math.min(1F, t * 1.4F));
            final float hole = radius * 0.55F * open;
            painter.rift(centre, hole, t * 0.5F);
            painter.ring(centre, facing, hole * 1.06F, radius * 0.08F, style.glow(), 0.9F * open);
        }
        painter.glow(centre, radius * (0.6F + 0.6F * grow), style.glow(), 0.85F * fade);
        painter.glow(centre, radius * 0.35F * (1F - 0.5F * t), style.hot(), 1F * fade);
        if (style.releaseSprite() != null) {
            // The style's own release sprite, growing and fading with the flash.
            painter.sprite(FxBlend.EMISSIVE, style.releaseSprite(), t, flash.seed, true, centre, radius * 1.7F * (0.7F + 0.5F * t),
                    flash.seed * 0.37F, style.releaseTint(), 0.9F * (1F - t), LightTexture.FULL_BRIGHT, false);
        }
        final Vector3f normal;
        final Vector3f axisA;
        final Vector3f axisB;
        if (throwing) {
            normal = new Vector3f(forward).normalize();
            axisA = perpendicular(normal);
            axisB = new Vector3f(normal).cross(axisA).normalize();
        } else { // otherwise the petals face the camera
            axisA = facing.transform(new Vector3f(1F, 0F, 0F));
            axisB = facing.transform(new Vector3f(0F, 1F, 0F));
            normal = facing.transform(new Vector3f(0F, 0F, 1F));
        }
        // Procedural petals: counts and lengths jittered per effect (seeded) so no two releases share an exact silhouette.
        final Random blades = new Random(flash.seed);
        final int count = 6 + 2 * flash.tier;
        final float spin = blades.nextFloat() * Mth.TWO_PI;
        for (int i = 0; i < count; i++) {
            // Each petal is spaced evenly and then nudged by at most ±0.2 radians.
            final float angle = spin + i * Mth.TWO_PI / count + (blades.nextFloat() - 0.5F) * 0.4F;
            final Vector3f along = new Vector3f(axisA).mul((float) Math.cos(angle)).add(new Vector3f(axisB).mul((float) Math.sin(angle)));
            final Vector3f across = new Vector3f(normal).cross(along).normalize();
            final float length = radius * (1.1F + 0.7F * blades.nextFloat()) * grow * (1F - 0.3F * t);
            painter.petal(centre, along, across, length, radius * 0.22F, style.hot(), style.glow(), 0.9F * fade);
        }
        if (throwing) {
            // Three arms along the direction of travel, plus a forward shock ring.
            for (int i = 0; i < 3; i++) {
                final float angle = spin + i * Mth.TWO_PI / 3F;
                final Vector3f across = new Vector3f(axisA).mul((float) Math.cos(angle)).add(new Vector3f(axisB).mul((float) Math.sin(angle)));
                painter.petal(centre, normal, across, radius * (2F + 0.6F * blades.nextFloat()) * grow, radius * 0.38F,
                        style.hot(), style.glow(), 0.8F * fade);
            }
            // Turns the ring's +Z normal onto the throw direction, so the shock ring faces the way
            // the cast flies.
            final Quaternionf across = new Quaternionf().rotationTo(0F, 0F, 1F, normal.x, normal.y, normal.z);
            painter.ring(centre, across, radius * (0.3F + 1.6F * t), radius * 0.25F * (1F - t), style.glow(), 0.7F * (1F - t));
        }
    }

    /** The flourish's body-wide pulse: flat rings spreading out around the caster at palm height. */
    private static void drawBodyRing(final FxPainter painter, final LivingEntity caster, final Flash flash,
            final Vec3 palm, final float tickDelta) {
        final float t = Mth.clamp((flash.age + tickDelta) / flash.life, 0F, 1F);
        // Interpolated like the palm, so the ring doesn't lag the body between ticks.
        final double x = Mth.lerp(tickDelta, caster.xo, caster.getX());
        final double z = Mth.lerp(tickDelta, caster.zo, caster.getZ());
        final Vec3 centre = new Vec3(x, palm.y, z);
        // Turns the ring's +Z normal upright, which lays the ring flat around the caster.
        final Quaternionf flat = new Quaternionf().rotationX((float) (Math.PI / 2));
        final float scale = caster.getScale() * (1F + 0.25F * flash.tier);
        painter.ring(centre, flat, scale * (0.4F + 2.2F * t), scale * 0.30F * (1F - t), flash.style.glow(), 0.75F * (1F - t));
        painter.ring(centre, flat, scale * (0.3F + 1.5F * t), scale * 0.12F * (1F - t), flash.style.hot(), 0.6F * (1F - t));
    }

    // --- Small helpers --------------------------------------------------------

    /** A memo of this frame's palm positions, so the cores, the tattoo flow and the flashes resolve each hand once. */
    private static Vec3 palm(final Map<Long, Vec3> cache, final LivingEntity caster, final HumanoidArm arm, final float tickDelta) {
        // Packs the entity id and the arm into one key: the id moves up one bit and the arm's
        // ordinal (0 or 1) fills the low bit, so entity 7 gives 14 for one arm and 15 for the
        // other, and the two hands never share an entry.
        final long key = ((long) caster.getId() << 1) | arm.ordinal();
        return cache.computeIfAbsent(key, k -> HandAnchors.world(caster, arm, tickDelta));
    }

    /** The first-person palm, or its rest-pose position. */
    private static Vec3 viewPalm(final HumanoidArm arm) {
        final Vector3f point = HandAnchors.viewOrRest(arm);
        return new Vec3(point.x, point.y, point.z);
    }

    private static float progress(final Charge charge, final long now, final float tickDelta) {
        // For example: start tick 100, duration 40, now 120, tickDelta 0.5 gives 20.5 / 40 ≈ 0.51.
        // The clamp holds 1 once the charge is full.
        return Mth.clamp((now - charge.startTick + tickDelta) / charge.duration, 0F, 1F);
    }

    /** Wizards wind up while their pose is in an active stage. */
    private static boolean isWizardWindingUp(final ClientLevel level, final int entityId, final CastingPose pose) {
        // A wizard counts as winding up in any active stage, even when its pose isn't marked as
        // charging.
        return pose.stage().isActive() && level.getEntity(entityId) instanceof WizardEntity;
    }

    /** The casting hand: the one opposite the caster's main arm. */
    private static HumanoidArm offArm(final LivingEntity caster) {
        return caster.getMainArm().getOpposite();
    }

    private static boolean visible(final Minecraft client, final Entity caster) {
        // Compares squared distances: 64 blocks is 4096.
        return client.player != null && !caster.isInvisibleTo(client.player) && caster.distanceToSqr(client.player) < RANGE * RANGE;
    }

    /** The rune a wind-up is preparing, to colour it by family: the broadcast pose's rune, else the pressed rune for our own player.
     * Null when the wind-up carries none — {@link CastFxStyles#of} then gives the default style. */
    @Nullable
    private static ResourceLocation windingRune(final Minecraft client, final int entityId) {
        final CastingPose pose = ClientCastingPoses.all().get(entityId);
        if (pose != null && pose.rune() != null) {
            return pose.rune();
        }
        if (client.player != null && entityId == client.player.getId()) {
            final RuneDefinition pressed = ClientCharge.rune();
            return pressed == null ? null : pressed.id();
        }
        return null;
    }

    @Nullable
    private static ManaManipulation familyOf(@Nullable final ResourceLocation rune) {
        final RuneDefinition definition = rune == null ? null : RuneDefinitionRegistry.get(rune);
        return definition == null ? null : definition.manipulation();
    }

    private static Vector3f perpendicular(final Vector3f normal) {
        // The helper axis is switched when the normal is near vertical, so the cross product never
        // collapses toward zero.
        final Vector3f helper = Math.abs(normal.y) < 0.9F ? new Vector3f(0F, 1F, 0F) : new Vector3f(1F, 0F, 0F);
        return helper.cross(normal).normalize();
    }

    private static Vector3f randomUnit() {
        final Vector3f v = new Vector3f();
        // Rejection sampling inside the unit sphere gives evenly spread directions. Near-zero
        // vectors are rejected so normalising never divides by almost nothing.
        do {
            v.set(RANDOM.nextFloat() * 2 - 1, RANDOM.nextFloat() * 2 - 1, RANDOM.nextFloat() * 2 - 1);
        } while (v.lengthSquared() < 0.001F || v.lengthSquared() > 1F);
        return v.normalize();
    }
}
