package dev.solbevan.mo_mana.catastrophe;

import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/** How a cast's backfire roll went, and what struck if one did. */
public record CatastropheResult(boolean occurred, double chance, double roll, double strength,
                                @Nullable Component description) {

    /** Nothing struck; the roll never came close. */
    public static CatastropheResult safe(double chance) {
        return new CatastropheResult(false, chance, 1.0, 0.0, null);
    }
}
