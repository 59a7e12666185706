/*
 * Holds the ids of the mod's advancements and grants one to a server player: the id is looked up
 * on the server, and every criterion the player has not yet met is awarded. Each id goes through
 * MoMana.id, so all of them sit in the mo_mana namespace.
 */
package dev.solbevan.mo_mana.advancement;

import dev.solbevan.mo_mana.MoMana;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/** The mod's advancements (data/mo_mana/advancement/), all granted from code. */
public final class ModAdvancements {
    /** The first rune learned. */
    public static final ResourceLocation ROOT = MoMana.id("root");
    public static final ResourceLocation MAGIC_MISSILE = MoMana.id("magic_missile");
    public static final ResourceLocation THINKING_IN_ABSOLUTES = MoMana.id("thinking_in_absolutes");
    public static final ResourceLocation BLAST_FROM_THE_PAST = MoMana.id("blast_from_the_past");
    public static final ResourceLocation DISINTEGRATED = MoMana.id("disintegrated");
    public static final ResourceLocation MO_MANA_MO_PROBLEMS = MoMana.id("mo_mana_mo_problems");
    public static final ResourceLocation MANALESS_BEHAVIOR = MoMana.id("manaless_behavior");

    private ModAdvancements() {
    }

    /** Completes every remaining criterion; an unknown or finished advancement is left alone. */
    public static void grant(ServerPlayer player, ResourceLocation id) {
        AdvancementHolder advancement = player.server.getAdvancements().get(id);
        // An id with no loaded advancement makes grant do nothing rather than fail.
        if (advancement == null) return;
        AdvancementProgress progress = player.getAdvancements().getOrStartProgress(advancement);
        // An advancement that is already complete skips the criterion loop entirely.
        if (progress.isDone()) return;
        // Awarding each remaining criterion in turn is what completes the advancement; criteria
        // the player already met are not in this list, so they are not awarded again.
        for (String criterion : progress.getRemainingCriteria()) {
            player.getAdvancements().award(advancement, criterion);
        }
    }
}
