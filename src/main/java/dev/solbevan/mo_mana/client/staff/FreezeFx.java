package dev.solbevan.mo_mana.client.staff;

import dev.solbevan.atlasvfx.FxBlend;
import dev.solbevan.atlasvfx.FxHandle;
import dev.solbevan.atlasvfx.FxLife;
import dev.solbevan.atlasvfx.FxPainter;
import dev.solbevan.atlasvfx.FxShape;
import dev.solbevan.atlasvfx.FxSprite;
import dev.solbevan.atlasvfx.FxWorld;
import dev.solbevan.mo_mana.client.fx.MoManaFx;
import dev.solbevan.mo_mana.network.StaffFxS2CPayload;
import dev.solbevan.mo_mana.staff.Freeze;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The Freeze: a cold point of light orbiting the frozen target, drawing closer and brighter as
 * the charge builds.
 *
 * <p>One mote per caster, keyed on the caster id: a RETARGET replaces it with a mote on the new
 * primary target, PULSE sets the charge, FIRE jumps it to full and END removes it.
 */
public final class FreezeFx {
    private FreezeFx() {
    }

    /** The mote's colour. */
    private static final int ICE = 0x9FE3FF;

    /** The mote's sprite, drawn emissive at full brightness. */
    private static final FxSprite GLINT = FxSprite.particle("glint");

    /** One mote per caster. */
    private static final Map<Integer, Mote> MOTES = new HashMap<>();

    /**
     * Registers FreezeFx into the caster-driven cast FX handler registry.
     */
    public static void register() {
        StaffFx.register(Freeze.ID, FreezeFx::play);
    }

    @Nullable
    private static FxHandle play(StaffFxS2CPayload payload, ClientLevel level) {
        // done() sets gone, but only the next packet removes the mote from the map. Without this
        // sweep, finished motes would stay keyed to their casters.
        MOTES.values().removeIf(mote -> mote.gone); // drop motes that have finished
        int caster = payload.casterId();
        switch (payload.phase()) {
            case RETARGET -> {
                // This only forgets the old mote. StaffFx has already released its handle for this
                // RETARGET, which starts its fade.
                MOTES.remove(caster);
                if (payload.targets().length == 0) {
                    break; // nothing frozen: no mote
                }
                // One mote, on the first target.
                Mote mote = new Mote(payload.targets()[0], payload.seed());
                MOTES.put(caster, mote);
                // The handle goes to StaffFx, so the next END or RETARGET from this caster
                // releases it.
                return FxWorld.get().add(mote, MoManaFx.DENSITY);
            }
            case PULSE -> {
                // The charge arrives as the payload's magnitude.
                Mote mote = MOTES.get(caster);
                if (mote != null) {
                    // A PULSE with no mote for this caster is ignored.
                    mote.goal = Mth.clamp(payload.magnitude(), 0.0F, 1.0F);
                }
            }
            case FIRE -> {
                // Fired: the mote snaps to full charge at once.
                Mote mote = MOTES.get(caster);
                if (mote != null) {
                    mote.goal = 1.0F;
                    // Setting shown as well as goal skips the ease, so full charge shows at once.
                    mote.shown = 1.0F;
                }
            }
            // END only drops the map entry. The fade-out comes from StaffFx releasing the handle
            // before this handler runs.
            case END -> MOTES.remove(caster);
            default -> {
            }
        }
        return null;
    }

    /**
     * One target's mark.
     *
     * <p>{@link #goal} is set from the packets and {@link #shown} eases toward it in {@link #tick}.
     */
    private static final class Mote implements FxShape {
        /** Ticks the mark takes to fade out after release. */
        private static final int FADE_TICKS = 8;

        /** The target, resolved each frame, so a target that is gone takes its mark with it. */
        private final int targetId;
        private final long seed;
        /** The charge asked for, and the charge on screen; the ease runs in {@link #tick}. */
        private float goal;
        private float shown;
        private float previous;
        /** Set once the mark has finished, so the next packet can drop it from the map. */
        private boolean gone;

        Mote(int targetId, long seed) {
            this.targetId = targetId;
            this.seed = seed;
        }

        @Override
        public boolean done(FxLife life) {
            // Also age-capped, so a mark whose END packet never came still goes out.
            boolean done = life.released() && life.sinceRelease(0.0F) >= FADE_TICKS
                    || life.age() > 20 * 120;
            // Sticky: once true, gone stays true.
            gone |= done;
            return done;
        }

        @Override
        public void tick(FxWorld world, FxLife life, float density) {
            previous = shown;
            // Closes 30% of the remaining gap each tick. From 0 toward 1: 0.30, 0.51, 0.66, and so
            // on.
            shown += (goal - shown) * 0.30F;
        }

        @Override
        public void draw(FxPainter g, @Nullable ClientLevel level, FxLife life, float partialTick) {
            if (level == null) {
                return;
            }
            Entity target = level.getEntity(targetId);
            if (target == null) {
                return;
            }
            // Interpolates between the last two ticks so the eased charge moves smoothly between
            // ticks.
            float p = Mth.lerp(partialTick, previous, shown);
            // After release, brightness falls linearly to 0 over FADE_TICKS (8).
            float fade = life.released() ? Math.max(0.0F, 1.0F - life.sinceRelease(partialTick) / FADE_TICKS) : 1.0F;
            float age = life.age() + partialTick;
            Vec3 pos = target.getPosition(partialTick).add(0.0, target.getBbHeight() * 0.55, 0.0);
            // One slow orbit, offset by the seed; faster as the charge builds.
            float orbit = age * (0.18F + 0.22F * p) + (seed & 0xFFL) * 0.1F;
            // At zero charge the mote orbits 0.95 outside the target's half-width; at full charge
            // it orbits 0.25 outside.
            double radius = target.getBbWidth() * 0.5 + 0.25 + (1.0 - p) * 0.7; // charged in closer
            Vec3 at = pos.add(Math.cos(orbit) * radius, Math.sin(orbit * 0.5F) * 0.2, Math.sin(orbit) * radius);
            float glow = (0.45F + 0.5F * p) * fade;
            g.glow(at, 0.16F + 0.22F * p, ICE, glow * 0.8F);
            g.sprite(FxBlend.EMISSIVE, GLINT, 0.0F, (int) seed, false,              // the star, sized by the charge
                    at, 0.22F + 0.18F * p, age * 0.1F, ICE, glow, LightTexture.FULL_BRIGHT, false);
        }
    }
}
