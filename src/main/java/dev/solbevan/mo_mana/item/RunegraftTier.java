package dev.solbevan.mo_mana.item;

import java.util.Locale;

import net.minecraft.world.item.Rarity;

/** How deep a runegraft is cut: the spell power it adds and how rarely it turns up. */
public enum RunegraftTier {
    LESSER(Rarity.UNCOMMON, 0.1, 6),
    GREATER(Rarity.RARE, 0.2, 3),
    EXALTED(Rarity.EPIC, 0.35, 1);

    private final Rarity rarity;
    private final double power;
    private final int lootWeight;

    RunegraftTier(Rarity rarity, double power, int lootWeight) {
        this.rarity = rarity;
        this.power = power;
        this.lootWeight = lootWeight;
    }

    /** For example "greater_ignite_runegraft". */
    public String itemId(SpellSchool school) {
        return name().toLowerCase(Locale.ROOT) + "_" + school.path() + "_runegraft";
    }

    public Rarity rarity() {
        return rarity;
    }

    /** Added to the school's spell power while the staff is held. */
    public double power() {
        return power;
    }

    /** Relative weight among the tiers in chest loot. */
    public int lootWeight() {
        return lootWeight;
    }
}
