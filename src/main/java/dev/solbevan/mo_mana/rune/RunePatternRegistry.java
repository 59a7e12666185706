package dev.solbevan.mo_mana.rune;

import dev.solbevan.mo_mana.MoMana;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * Every drawable glyph by id: the rune strokes under {@code manipulation/} and the form glyphs
 * under {@code form/}. A later registration under an id replaces the earlier one.
 */
public final class RunePatternRegistry {
    private static final Map<ResourceLocation, RunePattern> PATTERNS = new LinkedHashMap<>();

    private RunePatternRegistry() {
    }

    public static void register(RunePattern pattern) {
        PATTERNS.put(pattern.id(), pattern);
    }

    @Nullable
    public static RunePattern get(ResourceLocation id) {
        return PATTERNS.get(id);
    }

    /** The form glyphs drawn after a composed rune: {@code mo_mana:form/<form path>}. */
    public static void registerBuiltins() {
        // Projectile: an arrow flung to the upper right.
        register(glyph("projectile", -0.45, 0.45, 0.4, -0.4, 0.05, -0.4, 0.4, -0.4, 0.4, -0.05));
        // Blast: a cross struck at a point.
        register(glyph("blast", -0.4, -0.4, 0.4, 0.4, 0.4, -0.4, -0.4, 0.4));
        // Nova: a closed ring around the caster.
        double[] ring = new double[26];
        for (int i = 0; i < 13; i++) {
            double angle = Math.PI * 2 * i / 12;
            ring[i * 2] = Math.sin(angle) * 0.45;
            ring[i * 2 + 1] = -Math.cos(angle) * 0.45;
        }
        register(glyph("nova", ring));
        // Summon: a figure rising from its base.
        register(glyph("summon", -0.4, 0.4, 0.4, 0.4, 0.0, -0.45, -0.4, 0.4));
    }

    private static RunePattern glyph(String form, double... xy) {
        List<RunePoint> points = new ArrayList<>();
        for (int i = 0; i + 1 < xy.length; i += 2) {
            points.add(new RunePoint(xy[i], xy[i + 1]));
        }
        return RunePattern.of(MoMana.id("form/" + form), points);
    }
}
