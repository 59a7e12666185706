package dev.solbevan.mo_mana.rune;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

/** A drawable glyph: the polyline a caster traces, under its own id. */
public record RunePattern(ResourceLocation id, List<RunePoint> points) {

    public static RunePattern of(ResourceLocation id, List<RunePoint> points) {
        return new RunePattern(id, List.copyOf(points));
    }
}
