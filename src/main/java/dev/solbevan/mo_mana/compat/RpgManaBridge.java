package dev.solbevan.mo_mana.compat;

import dev.solbevan.mo_mana.mana.ManaManager;

import net.minecraft.world.entity.player.Player;

/** Questions about a player's pool when RPGMana holds it. */
public final class RpgManaBridge {
    private RpgManaBridge() {
    }

    /** Whether the player can pay {@code amount} without going into debt; always true without RPGMana. */
    public static boolean canAfford(Player player, double amount) {
        return !ManaCompat.deferred() || ManaManager.of(player).getCurrentMana() >= amount;
    }
}
