package dev.solbevan.atlasvfx.telegraph;

/** A telegraph's count-down: it starts, triggers {@code windUpTicks} later, then fades over {@code fadeTicks}. */
public record TelegraphTiming(long startTick, int windUpTicks, int fadeTicks) {

    public static TelegraphTiming starting(long startTick, int windUpTicks, int fadeTicks) {
        return new TelegraphTiming(startTick, windUpTicks, fadeTicks);
    }

    public long triggerTick() {
        return startTick + windUpTicks;
    }

    /** How far the count-down has run at a tick, 0..1. */
    float progress(long now) {
        return windUpTicks <= 0 ? 1F : Math.max(0F, Math.min(1F, (now - startTick) / (float) windUpTicks));
    }
}
