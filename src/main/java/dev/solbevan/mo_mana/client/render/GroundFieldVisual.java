package dev.solbevan.mo_mana.client.render;

import dev.solbevan.mo_mana.ground.CloudType;
import dev.solbevan.mo_mana.ground.GroundEffects;
import dev.solbevan.mo_mana.ground.GroundField;
import dev.solbevan.mo_mana.ground.SurfaceFlood;

import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;

/**
 * How a ground field looks over its life, in ticks since its start: each cell fades in as the
 * spread reaches it and out before it expires, the cloud likewise over its own span; the cover is
 * drawn just above the floor.
 */
public final class GroundFieldVisual {
    private static final double FADE_IN = 4.0;
    private static final double FADE_OUT = 20.0;
    /** How far above the floor the cover is drawn. */
    private static final double LIFT = 0.02;

    private GroundFieldVisual() {
    }

    /** The cell's opacity: up to the type's settled alpha. */
    public static float cellAlpha(GroundField field, SurfaceFlood.Cell cell, double age) {
        return field.type().settledAlpha() * life(age, field.arrivalTick(cell), field.expiryTick(cell));
    }

    /** The cloud's opacity, up to its own full alpha; 0 without a cloud. */
    public static float cloudAlpha(GroundField field, double age) {
        CloudType cloud = field.cloud();
        return cloud == null ? 0.0F : cloud.alpha() * life(age, 0.0, field.cloudTicks());
    }

    /** The height the cell's cover is drawn at. */
    public static double renderY(ClientLevel level, GroundField field, SurfaceFlood.Cell cell) {
        return field.origin().getY() + cell.surfaceYOffset() + LIFT;
    }

    /** A slight, steady shading per corner, 0.85 to 1, so a sheet of cover is not flat. */
    public static float cornerShade(GroundField field, int x, int z) {
        int hash = x * 73_856_093 ^ z * 19_349_663 ^ field.type().ordinal() * 83_492_791;
        return 0.85F + 0.15F * ((hash >>> 8) & 0xFF) / 255.0F;
    }

    /**
     * How far above {@code y} the live cover of any field lies at the column, within half a block of
     * it; 0 where there is none.
     */
    public static double coverHeight(ClientLevel level, int x, int z, double y) {
        List<GroundField> fields = GroundEffects.fields(level);
        long now = level.getGameTime();
        double cover = 0.0;
        synchronized (fields) {
            for (GroundField field : fields) {
                SurfaceFlood.Cell cell = field.surfaceAt(x, z);
                if (cell == null || cellAlpha(field, cell, now - field.startTick()) <= 0.0F) {
                    continue;
                }
                double above = renderY(level, field, cell) - y;
                if (Math.abs(above) <= 0.5) {
                    cover = Math.max(cover, above);
                }
            }
        }
        return cover;
    }

    /** 0 before {@code from}, ramping to 1, and back to 0 by {@code until}. */
    private static float life(double age, double from, double until) {
        if (age < from || age >= until) {
            return 0.0F;
        }
        return (float) Mth.clamp(Math.min((age - from) / FADE_IN, (until - age) / FADE_OUT), 0.0, 1.0);
    }
}
