package dev.solbevan.mo_mana.client.staff;

import dev.solbevan.atlasvfx.FxHandle;
import dev.solbevan.atlasvfx.FxLife;
import dev.solbevan.atlasvfx.FxPainter;
import dev.solbevan.atlasvfx.FxShape;
import dev.solbevan.atlasvfx.FxStyle;
import dev.solbevan.atlasvfx.FxWorld;
import dev.solbevan.mo_mana.client.fx.CastFxStyles;
import dev.solbevan.mo_mana.client.fx.MoManaFx;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.network.StaffFxS2CPayload;
import dev.solbevan.mo_mana.staff.Torrent;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;

/**
 * The Torrent: a steady jet of water from a held staff.
 *
 * <p>While the channel runs, each tick sheds debris from the staff mouth down the view-aimed
 * cone, plus a narrower accent jet down the centerline, and each frame draws a beam with rings
 * travelling along it. Each PULSE flashes the stream, fires a burst down the cone and sprays
 * debris at every struck target.
 */
public final class TorrentFx {
    private TorrentFx() {
    }

    /** Registers the torrent FX handler into the staff presentation pipeline. */
    public static void register() {
        StaffFx.register(Torrent.ID, TorrentFx::play);
    }

    private static FxStyle style() {
        return CastFxStyles.named("project").fx();
    }

    @Nullable
    private static FxHandle play(StaffFxS2CPayload payload, ClientLevel level) {
        switch (payload.phase()) {
            case START -> {
                // One shape for the whole channel, following the caster's view until released.
                return FxWorld.get().add(new Stream(payload.casterId()), MoManaFx.DENSITY);
            }
            case PULSE -> pulse(payload, level);
            default -> {
            }
        }
        return null;
    }

    /**
     * One pulse of the channel: flashes the running stream, bursts debris down the cone and
     * sprays debris at each struck target that still exists on the client.
     */
    private static void pulse(StaffFxS2CPayload payload, ClientLevel level) {
        // Null if START never arrived or the channel has ended. The burst and sprays below still
        // play.
        FxHandle channel = StaffFx.running(payload.casterId());
        if (channel != null) {
            channel.flash();
        }
        FxStyle style = CastFxStyles.maybeCatastrophic(CastFxStyles.named("project"), payload.catastrophe()).fx();
        float halfAngle = (float) MoManaConfig.get().staves.torrent.halfAngle;
        // The burst starts half of b past a, with b used as the cone's direction.
        Vec3 mouth = payload.a().add(payload.b().scale(0.5));
        FxWorld fx = FxWorld.get();
        float density = MoManaFx.density();
        fx.jet(style.debris(), mouth, payload.b(), halfAngle * 0.9F,
                Math.max(1.0F, payload.magnitude()), Math.max(1, Math.round(12 * density)));
        for (int id : payload.targets()) {
            Entity target = level.getEntity(id);
            if (target != null) {
                Vec3 at = target.position().add(0.0, target.getBbHeight() * 0.55, 0.0);
                // The spray is at least 0.6 wide, so thin targets still get a visible splash.
                fx.spray(style.debris(), at, Math.max(0.6F, target.getBbWidth()), Math.max(1, Math.round(5 * density)));
            }
        }
    }

    /**
     * The stream: rooted at the staff and aimed along the caster's look each frame. Each tick it
     * throws two jets down the cone — the main debris and a narrower accent line.
     */
    private static final class Stream implements FxShape {
        /** Debris jets per tick, scaled by density. */
        private static final int DEBRIS_PER_TICK = 6;

        /**
         * A stream never released still ends after 20 * 60 = 1200 ticks.
         */
        private static final int MAX_AGE = 20 * 60;

        private static final int WAVES = 3;

        private static final float WAVE_TICKS = 12.0F;

        /** Ticks for the pulse shockwave to run out along the cone. */
        private static final float SHOCK_TICKS = 5.0F;

        private final int casterId;

        Stream(int casterId) {
            this.casterId = casterId;
        }

        @Override
        public boolean done(FxLife life) {
            return life.released() || life.age() > MAX_AGE;
        }

        @Override
        public void tick(FxWorld world, FxLife life, float density) {
            Entity caster = caster();
            if (caster == null) {
                return;
            }
            MoManaConfig.Torrent cfg = MoManaConfig.get().staves.torrent;
            FxStyle style = TorrentFx.style();
            Vec3 forward = caster.getViewVector(1.0F);
            // The caster's current tick pose is used here, with no partial tick: debris spawns
            // once per tick.
            Vec3 mouth = Torrent.apex(caster.getEyePosition(), caster.getBbHeight()).add(forward.scale(0.5));
            // Slightly under the configured half-angle.
            float half = (float) cfg.halfAngle * 0.85F;
            float range = (float) cfg.range;
            // Main debris body.
            world.jet(style.debris(), mouth, forward, half, range, Math.max(1, Math.round(DEBRIS_PER_TICK * density)));
            // Narrower accent line down the centre.
            world.jet(style.accent(), mouth, forward, half * 0.5F, range, Math.max(1, Math.round(2 * density)));
        }

        @Override
        public void draw(FxPainter g, @Nullable ClientLevel level, FxLife life, float partialTick) {
            Entity caster = caster();
            if (caster == null) {
                return;
            }
            MoManaConfig.Torrent cfg = MoManaConfig.get().staves.torrent;
            FxStyle style = TorrentFx.style();
            Vec3 forward = caster.getViewVector(partialTick);
            Vec3 mouth = Torrent.apex(caster.getEyePosition(partialTick), caster.getBbHeight()).add(forward.scale(0.5));
            float range = (float) cfg.range;

            // The ring radius per block along the stream, for the same narrowed half-angle used in
            // tick.
            float spread = (float) Math.tan(Math.toRadians(cfg.halfAngle * 0.85));
            Quaternionf facing = new Quaternionf().rotationTo(0.0F, 0.0F, 1.0F,
                    (float) forward.x, (float) forward.y, (float) forward.z);
            float t = life.age() + partialTick;
            // Flash strength from the last pulse.
            float flash = life.flash(partialTick, 8.0F);
            // A gentle throb in the stream's width.
            float surge = 0.85F + 0.15F * (float) Math.sin(t * 0.9F);
            // Ramps the stream in over the first ticks.
            float rampIn = Mth.clamp(t / 4.0F, 0.0F, 1.0F);
            // The beam along the aim line, brighter and thicker on a pulse.
            Vec3 tip = mouth.add(forward.scale(range * 0.92));
            float lance = (0.12F + 0.10F * flash) * surge * rampIn;
            g.beam(mouth, tip, lance, style.glow(), (0.20F + 0.15F * flash) * rampIn);
            g.beam(mouth, tip, lance * 0.3F, style.hot(), (0.20F + 0.15F * flash) * rampIn); // hot core
            g.glow(mouth, (0.30F + 0.15F * flash) * surge * rampIn, style.glow(), (0.35F + 0.15F * flash) * rampIn);
            g.glow(mouth, 0.1F, style.hot(), 0.4F * rampIn);

            // A ring widening at the mouth on a pulse.
            if (flash > 0.0F) {
                // The pulse ring widens from 0.25 to 0.75 and thins as the flash decays.
                g.ring(mouth, facing, 0.25F + 0.5F * (1.0F - flash), 0.06F * flash, style.glow(), 0.4F * flash);
            }
            // Evenly phased rings sliding down the stream.
            for (int i = 0; i < WAVES; i++) {
                // Each ring crosses the range in 12 ticks. The three rings are a third of a cycle
                // apart.
                float u = (t / WAVE_TICKS + i / (float) WAVES) % 1.0F;
                float along = range * u;
                float ring = Math.max(0.12F, along * spread);
                // A ring fades in over the first 20% of its run, then fades out linearly. It peaks
                // at 0.22 * 0.8 when u = 0.2.
                float fade = 0.22F * (1.0F - u) * Math.min(1.0F, u * 5.0F) * rampIn;
                g.ring(mouth.add(forward.scale(along)), facing, ring, ring * 0.12F, style.glow(), fade);
            }
            // The pulse shockwave: a ring running out along the cone, easing out.
            if (flash > 0.0F) {
                // shockOut reaches 1, the shock fully out, once flash has fallen to 1 - 5/8 = 0.375.
                float shockOut = Mth.clamp((1.0F - flash) * 8.0F / SHOCK_TICKS, 0.0F, 1.0F);
                // Quadratic ease-out: shockOut 0.5 gives travel 0.75.
                float travel = 1.0F - (1.0F - shockOut) * (1.0F - shockOut);
                // At least 0.3 blocks out, so the shock never starts inside the mouth.
                float along = Math.max(0.3F, range * travel);
                float ring = Math.max(0.2F, along * spread * 1.1F);
                Vec3 shock = mouth.add(forward.scale(along));
                g.ring(shock, facing, ring, ring * 0.2F, style.glow(), 0.45F * flash);
                g.ring(shock, facing, ring * 0.97F, ring * 0.05F, style.hot(), 0.25F * flash);
            }
        }

        @Nullable
        private Entity caster() {
            ClientLevel level = Minecraft.getInstance().level;
            // Looked up on every call, so a caster that leaves the client level simply stops the
            // stream drawing.
            return level == null ? null : level.getEntity(casterId);
        }
    }
}
