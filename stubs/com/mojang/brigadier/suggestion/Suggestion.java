// Stand-in for brigadier com.mojang.brigadier.suggestion.Suggestion (library no registry serves): a small working replacement.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.Message;
import com.mojang.brigadier.context.StringRange;
import java.util.Objects;

/** A text to put in place of a range of the input. */
public class Suggestion implements Comparable<Suggestion> {
    private final StringRange range;
    private final String text;
    private final Message tooltip;

    public Suggestion(StringRange range, String text, Message tooltip) {
        this.range = range;
        this.text = text;
        this.tooltip = tooltip;
    }

    public StringRange getRange() { return range; }

    /** This suggestion widened to a larger range of the command, keeping the text around it. */
    public Suggestion expand(String command, StringRange wider) {
        if (wider.equals(range)) return this;
        StringBuilder result = new StringBuilder();
        if (wider.getStart() < range.getStart()) result.append(command, wider.getStart(), range.getStart());
        result.append(text);
        if (wider.getEnd() > range.getEnd()) result.append(command, range.getEnd(), wider.getEnd());
        return new Suggestion(wider, result.toString(), tooltip);
    }

    public int compareToIgnoreCase(Suggestion b) { return text.compareToIgnoreCase(b.text); }

    @Override public int compareTo(Suggestion o) { return text.compareTo(o.text); }

    @Override
    public boolean equals(Object o) {
        return o instanceof Suggestion s && range.equals(s.range) && text.equals(s.text) && Objects.equals(tooltip, s.tooltip);
    }

    @Override public int hashCode() { return Objects.hash(range, text, tooltip); }
    @Override public String toString() { return "Suggestion{range=" + range + ", text='" + text + "'}"; }
}
