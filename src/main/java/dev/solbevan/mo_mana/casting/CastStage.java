package dev.solbevan.mo_mana.casting;

/** Where a composition stands. The ordinal travels on the wire. */
public enum CastStage {
    IDLE,
    DRAWING_MANIPULATION,
    SELECTING_MANA,
    DRAWING_FORM,
    PREPARING;

    /** Every stage but idle shows a drawing circle. */
    public boolean isActive() {
        return this != IDLE;
    }

    /** The stages in which a glyph is being traced. */
    public boolean isDrawing() {
        return this == DRAWING_MANIPULATION || this == DRAWING_FORM;
    }
}
