package dev.solbevan.mo_mana.client.fx;

import dev.solbevan.atlasvfx.FxBlend;
import dev.solbevan.atlasvfx.FxPainter;
import dev.solbevan.atlasvfx.FxSprite;
import dev.solbevan.atlasvfx.MoteRecipe;
import dev.solbevan.atlasvfx.Motion;
import dev.solbevan.mo_mana.client.ClientTattooGlow;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.entity.WizardEntity;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Wizard tattoos: glowing marks along the arms that breathe softly, brighten while
 * casting, and shed glitter. The glow colour comes from {@link MoManaConfig}.
 */
public final class TattooFx {
    /** Glitter mote shed along the arm, tinted to the glow colour when spawned. */
    private static final MoteRecipe GLINT =
        new MoteRecipe(FxSprite.particleRun("glitter", 8),
            FxBlend.EMISSIVE, Motion.EMIT, 0xFFFFFF,
            0.07F, 18, 1.0F, 0.04F, 0.0F, -0.004F, 0.1F, true, false);

    /**
     * Entity id to the tick it last shed glitter, which limits shedding to once per tick. Entries
     * are pruned further down.
     */
    private static final Map<Integer, Integer> LAST_SHED = new HashMap<>();
    private static final Random RANDOM = new Random();

    private TattooFx() {
    }

    /** Who is marked: every wizard, plus any entity the client has been told is marked. */
    public static boolean isMarked(LivingEntity entity) {
        return entity instanceof WizardEntity || ClientTattooGlow.isMarked(entity.getId());
    }

    /** The mark's glow colour, opaque RGB. The alpha byte is the opt-out switch. */
    public static int colour() {
        return MoManaConfig.get().tattoos.glowColour & 0xFFFFFF;
    }

    /** A slow 0..1 sine sweep, phase-offset per entity. */
    public static float breathe(LivingEntity entity, float tickDelta) {
        return breathe(entity.tickCount + tickDelta, entity.getId());
    }

    /** Core of {@link #breathe(LivingEntity, float)} on a raw time and entity id. */
    static float breathe(float time, int id) {
        // The period is 2π/0.07, about 90 ticks. The id × 1.3 offset keeps marked entities from
        // breathing in step.
        return 0.5F + 0.5F * Mth.sin(time * 0.07F + id * 1.3F);
    }

    /** The shared cast-warmth reading from {@link CastFx}. */
    public static float surge(LivingEntity entity, float tickDelta) {
        return CastFx.surge(entity.getId(), tickDelta);
    }

    /**
     * Sheds glitter along the arms, more while surging. Throttled to once per entity per
     * tick, since an entity can be rendered more than once a tick.
     */
    public static void shed(LivingEntity entity, float surge) {
        // The unsigned shift reads the alpha byte as 0..255. Zero turns glitter off, while
        // colour() still returns the RGB.
        if (MoManaConfig.get().tattoos.glowColour >>> 24 == 0) return;

        Integer last = LAST_SHED.put(entity.getId(), entity.tickCount);
        // put records this tick first, so a second render in the same tick finds its own tick and
        // returns here.
        if (last != null && last == entity.tickCount) return;
        // Ids of entities no longer in this level are dropped, but only once more than 64 ids are
        // tracked.
        if (LAST_SHED.size() > 64) LAST_SHED.keySet().removeIf(id -> entity.level().getEntity(id) == null);

        float rate = (0.12F + 0.9F * surge) * MoManaFx.density();
        int count = (int) rate;
        // Random rounding keeps the mean at rate. Surge 0 and density 1 give 0.12, so one mote on
        // about 12% of ticks.
        if (RANDOM.nextFloat() < rate - count) count++;

        int rgb = colour();
        for (int i = 0; i < count; i++) {
            HumanoidArm arm = RANDOM.nextBoolean() ? HumanoidArm.LEFT : HumanoidArm.RIGHT;
            // A random point between shoulder and palm.
            Vec3 shoulder = HandAnchors.shoulder(entity, arm, 1.0F);
            Vec3 palm = HandAnchors.world(entity, arm, 1.0F);
            Vec3 at = shoulder.lerp(palm, RANDOM.nextDouble());
            WorldFx.spawn(GLINT.tinted(rgb), at,
                new Vec3((RANDOM.nextDouble() - 0.5) * 0.02, 0.012, (RANDOM.nextDouble() - 0.5) * 0.02),
                1.0F);
        }
    }

    /**
     * Mana flowing shoulder to palm: three pulses climbing the arm, one beam and one glow
     * each. {@code progress} speeds them up and brightens them.
     */
    static void flow(FxPainter painter, Vec3 shoulder, Vec3 palm, float progress, float time) {
        int rgb = colour();
        int pulses = 3;
        for (int k = 0; k < pulses; k++) {
            // The k / pulses term keeps the pulses a third of the arm apart. As progress goes from
            // 0 to 1, speed goes from 0.05 to 0.13 arm lengths per unit of time.
            float along = (time * (0.05F + 0.08F * progress) + (float) k / pulses) % 1.0F;
            // The tail trails the head by 0.18 of the arm and is clamped at the shoulder.
            float back = Math.max(0.0F, along - 0.18F);
            Vec3 head = shoulder.lerp(palm, along);
            Vec3 tail = shoulder.lerp(palm, back);
            // Fades in at the shoulder and out at the palm, brightest halfway.
            float strength = (0.35F + 0.65F * progress) * Mth.sin(along * (float) Math.PI);
            painter.beam(tail, head, 0.07F, rgb, 0.8F * strength);
            painter.glow(head, 0.08F, 0xFFFFFF, 0.8F * strength);
        }
    }
}
