package dev.solbevan.mo_mana.item;

import java.util.Locale;

import net.minecraft.world.item.Rarity;

/** Mana potion strengths: the share of the drinker's max mana restored. */
public enum ManaPotionTier {
    LESSER(Rarity.UNCOMMON, 0.25),
    GREATER(Rarity.RARE, 0.6);

    private final Rarity rarity;
    private final double restores;

    ManaPotionTier(Rarity rarity, double restores) {
        this.rarity = rarity;
        this.restores = restores;
    }

    /** "lesser_potion_of_mana" or "greater_potion_of_mana". */
    public String itemId() {
        return name().toLowerCase(Locale.ROOT) + "_potion_of_mana";
    }

    public Rarity rarity() {
        return rarity;
    }

    /** The share of max mana restored. */
    public double restores() {
        return restores;
    }
}
