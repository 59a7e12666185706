/*
 * Counts one family's stroke progress: practice casts up to PRACTICE_GOAL (100) and wizard deaths
 * up to WIZARD_GOAL (3). The add methods saturate at their goal and return the new count, and the
 * done checks compare the counts against the goals. The two counts are stored as the ints
 * "Practice" and "Wizards".
 */
package dev.solbevan.mo_mana.rune;

import net.minecraft.nbt.CompoundTag;

/**
 * 家系笔画推进的积累: 练习施法次数与巫师死亡数.
 */
public final class StrokeProgress {
    public static final int PRACTICE_GOAL = 100;
    public static final int WIZARD_GOAL = 3;

    private int practiceCasts;
    private int wizardDeaths;

    public int practiceCasts() {
        return practiceCasts;
    }

    public int wizardDeaths() {
        return wizardDeaths;
    }

    public int addPractice() {
        // Saturates: at 100 a further cast leaves the count at 100, so practiceDone stays exactly
        // at the goal.
        practiceCasts = Math.min(PRACTICE_GOAL, practiceCasts + 1);
        return practiceCasts;
    }

    public int addWizardDeath() {
        wizardDeaths = Math.min(WIZARD_GOAL, wizardDeaths + 1);
        return wizardDeaths;
    }

    public boolean practiceDone() {
        return practiceCasts >= PRACTICE_GOAL;
    }

    public boolean wizardsDone() {
        return wizardDeaths >= WIZARD_GOAL;
    }

    /**
     * 直接设定中间态, 两项都截到合法范围.
     */
    public void set(int practiceCasts, int wizardDeaths) {
        // Clamps each count to the range from 0 to its goal. Example: set(150, -2) stores 100 and
        // 0.
        this.practiceCasts = Math.max(0, Math.min(PRACTICE_GOAL, practiceCasts));
        this.wizardDeaths = Math.max(0, Math.min(WIZARD_GOAL, wizardDeaths));
    }

    public void reset() {
        practiceCasts = 0;
        wizardDeaths = 0;
    }

    public boolean isEmpty() {
        return practiceCasts == 0 && wizardDeaths == 0;
    }

    public void copyFrom(StrokeProgress other) {
        this.practiceCasts = other.practiceCasts;
        this.wizardDeaths = other.wizardDeaths;
    }

    public void write(CompoundTag nbt) {
        nbt.putInt("Practice", practiceCasts);
        nbt.putInt("Wizards", wizardDeaths);
    }

    /**
     * Goes through set, so out-of-range saved values are clamped. Missing keys read as 0 through
     * CompoundTag.getInt.
     */
    public void read(CompoundTag nbt) {
        set(nbt.getInt("Practice"), nbt.getInt("Wizards"));
    }
}
