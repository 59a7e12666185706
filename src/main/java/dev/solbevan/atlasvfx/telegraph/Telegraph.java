package dev.solbevan.atlasvfx.telegraph;

import dev.solbevan.atlasvfx.FxLife;
import dev.solbevan.atlasvfx.FxPainter;
import dev.solbevan.atlasvfx.FxShape;
import dev.solbevan.atlasvfx.FxShapes;

import java.util.function.LongSupplier;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;

/**
 * A mark on the ground that counts down to the moment something lands there: a rim at the area's edge, a fill
 * spreading from the centre until it meets the rim on the trigger tick, a flash, then a fade. It reads its own clock,
 * in ticks. Released, it plays out its fade; otherwise it stays at the trigger until released or expired.
 */
public final class Telegraph implements FxShape {

    /** Colours: the rim, the fill and the count-down front. */
    public record Style(int rim, int fill, int front) {
    }

    private static final int NOTCHES = 4;

    private final TelegraphArea area;
    private final TelegraphTiming timing;
    private final Style style;
    private final TelegraphAnchor anchor;
    private final long expiryTick;
    private final LongSupplier clock;

    private Telegraph(TelegraphArea area, TelegraphTiming timing, Style style, TelegraphAnchor anchor, long expiryTick,
                      LongSupplier clock) {
        this.area = area;
        this.timing = timing;
        this.style = style;
        this.anchor = anchor;
        this.expiryTick = expiryTick;
        this.clock = clock;
    }

    /** A telegraph timed by {@code clock}, ending at {@code expiryTick} at the latest. */
    public static Telegraph withClock(TelegraphArea area, TelegraphTiming timing, Style style, TelegraphAnchor anchor,
                                      long expiryTick, LongSupplier clock) {
        return new Telegraph(area, timing, style, anchor, expiryTick, clock);
    }

    @Override
    public boolean done(FxLife life) {
        long now = clock.getAsLong();
        return now >= expiryTick || life.released() && now >= timing.triggerTick() + timing.fadeTicks();
    }

    @Override
    public void draw(FxPainter painter, @Nullable ClientLevel level, FxLife life, float partialTick) {
        Vec3 at = anchor.position(partialTick);
        if (at == null) {
            return;
        }
        at = at.add(0.0, 0.03, 0.0);
        long now = clock.getAsLong();
        float count = timing.progress(now);
        float fade = timing.fadeTicks() <= 0 || now < timing.triggerTick() ? 1F
                : Math.max(0F, 1F - (now - timing.triggerTick()) / (float) timing.fadeTicks());
        float radius = area.radius();
        Quaternionf plane = new Quaternionf().rotationY((float) Math.toRadians(-anchor.yaw(partialTick))).mul(FxShapes.FLAT);
        painter.ring(at, plane, radius, Math.max(0.06F, radius * 0.04F), style.rim(), 0.8F * fade);
        painter.glow(at, plane, radius * count, style.fill(), 0.35F * fade);
        painter.ring(at, plane, radius * count, Math.max(0.04F, radius * 0.025F), style.front(), 0.9F * fade);
        // Notches on the rim that turn with the anchor.
        for (int i = 0; i < NOTCHES; i++) {
            double angle = Math.toRadians(-anchor.yaw(partialTick)) + i * Math.PI * 2 / NOTCHES;
            Vec3 out = new Vec3(Math.sin(angle), 0.0, Math.cos(angle));
            painter.beam(at.add(out.scale(radius * 0.85)), at.add(out.scale(radius * 1.05)), 0.08F, style.front(),
                    0.8F * fade);
        }
        if (now >= timing.triggerTick()) {
            painter.glow(at, plane, radius * 1.1F, style.front(), 0.6F * fade * fade);
        }
    }
}
