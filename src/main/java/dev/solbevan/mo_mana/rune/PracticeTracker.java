package dev.solbevan.mo_mana.rune;

import dev.solbevan.mo_mana.manipulation.ManaManipulation;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Practice and wizard-kill progression toward a family's later strokes.
 *
 * <p>Which players affected a wizard is tracked by {@link AffectedTracker}; this class decides what
 * that earns.
 */
public final class PracticeTracker {

    /** Practice progress is announced every this many casts. */
    private static final int MILESTONE_EVERY = 25;

    private PracticeTracker() {
    }

    // ---- Casting the practice stroke -----------------------------------------------------------

    /**
     * Credit one cast of a family's first stroke toward learning its second stroke.
     *
     * @return {@code true} when the cast counted as practice, {@code false} otherwise
     */
    public static boolean recordPractice(ServerPlayer player, RuneDefinition firstStroke) {
        // Creative casts never count, and only a family's A stroke is practice.
        if (player.isCreative() || firstStroke.stroke() != Stroke.A) return false;
        RuneDefinition second = firstStroke.successor();
        if (second == null) return false;

        RuneKnowledge knowledge = RuneKnowledgeManager.of(player);
        // Practice only counts between learning the first stroke and learning the second.
        if (knowledge.knowsRune(second) || !knowledge.knowsRune(firstStroke)) return false;

        StrokeProgress progress = knowledge.progress(firstStroke.manipulation());
        // Further casts after practice is complete earn nothing.
        if (progress.practiceDone()) return false;

        int total = progress.addPractice();
        // The progress object was changed in place, so the knowledge must be flagged for saving.
        knowledge.markDirty();
        // This is checked after the add, so the completing cast teaches the second stroke instead
        // of showing a milestone.
        if (progress.practiceDone()) {
            RuneDiscovery.learn(player, second, RuneDiscovery.Source.PRACTICE);
        } else if (total % MILESTONE_EVERY == 0) {
            // The target passed to the message is PRACTICE_GOAL (100).
            say(player, "message.mo_mana.practice_progress", second, total, StrokeProgress.PRACTICE_GOAL);
        }
        return true;
    }

    // ---- Wizard death attribution --------------------------------------------------------------

    /**
     * Credit a wizard's death to every player, and family, still marked on it at {@code now}.
     * Players that {@code lookup} cannot resolve are skipped.
     */
    public static void creditWizardDeath(Iterable<AffectedTracker.Mark> marks, long now,
                                         Function<UUID, ServerPlayer> lookup) {
        Map<UUID, Set<ManaManipulation>> credits = AffectedTracker.creditsAt(marks, now);
        for (Map.Entry<UUID, Set<ManaManipulation>> entry : credits.entrySet()) {
            ServerPlayer player = lookup.apply(entry.getKey());
            // Unresolvable players lose this credit; the marks are not touched here.
            if (player == null) continue;
            for (ManaManipulation family : entry.getValue()) {
                recordWizardDeath(player, family);
            }
        }
    }

    /**
     * Credit one wizard death toward learning the family's whole rune.
     *
     * <p>Only counts once the player knows the family's second stroke.
     */
    public static boolean recordWizardDeath(ServerPlayer player, ManaManipulation family) {
        if (player.isCreative()) return false;
        RuneDefinition whole = RuneDefinitionRegistry.forManipulation(family);
        RuneDefinition second = RuneDefinitionRegistry.stroke(family, Stroke.B);
        // Both the whole rune and the B stroke must be registered, or the death earns nothing.
        if (whole == null || second == null) return false;

        RuneKnowledge knowledge = RuneKnowledgeManager.of(player);
        if (knowledge.knowsRune(whole)) return false;

        StrokeProgress progress = knowledge.progress(family);
        if (!knowledge.knowsRune(second)) {
            // The death does not count yet; hint once per family that the second stroke is needed.
            if (progress.wizardDeaths() == 0 && !knowledge.hasHintedWizards(family)) {
                knowledge.markHintedWizards(family);
                say(player, "message.mo_mana.wizard_needs_b", second);
            }
            return false;
        }
        if (progress.wizardsDone()) return false;

        int total = progress.addWizardDeath();
        knowledge.markDirty();
        // The death that finishes the count teaches the whole rune instead of showing progress.
        if (progress.wizardsDone()) {
            RuneDiscovery.learn(player, whole, RuneDiscovery.Source.WIZARD);
        } else {
            // WIZARD_GOAL (3) is passed as the target shown beside the count.
            say(player, "message.mo_mana.wizard_progress", whole, total, StrokeProgress.WIZARD_GOAL);
        }
        return true;
    }

    private static void say(ServerPlayer player, String key, RuneDefinition rune, Object... args) {
        Object[] all = new Object[args.length + 1];
        // The coloured rune name is always argument 0, so caller arguments shift by one. say(p,
        // key, rune, 25, 100) sends [name, 25, 100].
        all[0] = rune.displayName().copy().withStyle(s -> s.withColor(rune.color()));
        System.arraycopy(args, 0, all, 1, args.length);
        // true puts the message on the action bar rather than in chat.
        player.displayClientMessage(Component.translatable(key, all).withStyle(ChatFormatting.LIGHT_PURPLE), true);
    }
}
