/*
 * Mutable state for one composition on the client. The session id, start time and queueing flag
 * are fixed when it is built. The stage starts idle, and the rune, mana amount and form are filled
 * in as the caster makes each choice. Nothing here checks the order of those choices; callers set
 * the stage and the values themselves.
 */
package dev.solbevan.mo_mana.casting;

import dev.solbevan.mo_mana.form.SpellForm;
import dev.solbevan.mo_mana.rune.RuneDefinition;

import org.jetbrains.annotations.Nullable;

/** The client's composition in progress: its session, stage and the choices made so far. */
public final class ActiveCast {
    private final int sessionId;
    private final long startedAtMillis;
    private final boolean queueing;
    /**
     * Starts as IDLE, for which CastStage.isActive is false, so no drawing circle shows until a
     * caller moves the stage on.
     */
    private CastStage stage = CastStage.IDLE;
    @Nullable
    private RuneDefinition rune;
    /**
     * Stays 0.0 until setSelectedMana is called.
     */
    private double selectedMana;
    @Nullable
    private SpellForm form;

    public ActiveCast(int sessionId, long startedAtMillis, boolean queueing) {
        this.sessionId = sessionId;
        this.startedAtMillis = startedAtMillis;
        this.queueing = queueing;
    }

    public int sessionId() {
        return sessionId;
    }

    /** Whether the finished spell queues behind the held one. */
    public boolean queueing() {
        return queueing;
    }

    public CastStage stage() {
        return stage;
    }

    public void setStage(CastStage stage) {
        this.stage = stage;
    }

    @Nullable
    public RuneDefinition rune() {
        return rune;
    }

    public void setRune(RuneDefinition rune) {
        this.rune = rune;
    }

    public double selectedMana() {
        return selectedMana;
    }

    public void setSelectedMana(double selectedMana) {
        this.selectedMana = selectedMana;
    }

    public void setForm(SpellForm form) {
        this.form = form;
    }
}
