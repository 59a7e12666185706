/*
 * Caches the rune knowledge the server sends: known rune ids, bound family ids, the recast flag
 * and per-family progress tallies. update replaces all of it wholesale and points
 * ViewerRuneKnowledge at this class's knows check. Queries join that state with
 * RuneDefinitionRegistry. KNOWN is keyed by rune id, while BOUND and PROGRESS are keyed by the
 * family id from rune.manipulation().id(). Creative mode overrides the checks in canUse and
 * canRecast.
 */
package dev.solbevan.mo_mana.client;

import dev.solbevan.mo_mana.network.RuneKnowledgeS2CPayload;
import dev.solbevan.mo_mana.rune.RuneDefinition;
import dev.solbevan.mo_mana.rune.RuneDefinitionRegistry;
import dev.solbevan.mo_mana.rune.ViewerRuneKnowledge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;

/** Client-side cache of the rune knowledge received from the server. */
public final class ClientRuneKnowledge {
    private static final Set<ResourceLocation> KNOWN = new LinkedHashSet<>();
    private static final Set<ResourceLocation> BOUND = new LinkedHashSet<>();
    private static final Map<ResourceLocation, int[]> PROGRESS = new HashMap<>();
    private static boolean recast;

    private ClientRuneKnowledge() {
    }

    public static void update(RuneKnowledgeS2CPayload payload) {
        // Rebinding happens on every payload, but knows reads KNOWN live, so the bound lookup also
        // reflects later updates.
        ViewerRuneKnowledge.bind(ClientRuneKnowledge::knows);
        // This is a replacement, not a merge: a rune missing from the newest payload becomes
        // unknown.
        KNOWN.clear();
        KNOWN.addAll(payload.known());
        BOUND.clear();
        BOUND.addAll(payload.bound());
        recast = payload.recast();
        PROGRESS.clear();
        for (RuneKnowledgeS2CPayload.Progress entry : payload.progress()) {
            // Index 0 holds practice casts and index 1 holds wizard deaths. If a family appears
            // twice in the payload, the later entry overwrites the earlier one.
            PROGRESS.put(entry.family(), new int[] {entry.practice(), entry.wizards()});
        }
    }

    /** Practice casts recorded for the rune's family. */
    public static int practiceCasts(RuneDefinition rune) {
        // The lookup uses the family id, so every rune of a family reports the same tally, and a
        // family with no entry reads as 0.
        int[] tally = PROGRESS.get(rune.manipulation().id());
        return tally == null ? 0 : tally[0];
    }

    /** Wizard deaths recorded for the rune's family. */
    public static int wizardDeaths(RuneDefinition rune) {
        int[] tally = PROGRESS.get(rune.manipulation().id());
        return tally == null ? 0 : tally[1];
    }

    /**
     * The ViewerRuneKnowledge binding stays in place after clearing; it keeps answering from the
     * empty KNOWN set, so every rune reads as unknown.
     */
    public static void clear() {
        KNOWN.clear();
        BOUND.clear();
        PROGRESS.clear();
        recast = false;
    }

    public static boolean knowsRecast() {
        return recast;
    }

    /** Creative players may always recast. */
    public static boolean canRecast() {
        // The creative check runs first, so knowsRecast is only consulted outside creative mode.
        return isCreative() || knowsRecast();
    }

    private static boolean isCreative() {
        LocalPlayer player = Minecraft.getInstance().player;
        return player != null && player.isCreative();
    }

    public static boolean isBound(RuneDefinition rune) {
        return BOUND.contains(rune.manipulation().id());
    }

    /** Creative, or the rune is known and its family is not bound. */
    public static boolean canUse(RuneDefinition rune) {
        // && binds tighter than ||, so creative alone is enough. Otherwise the rune must be known
        // and its family unbound, and a known rune in a bound family is refused.
        return isCreative() || knows(rune) && !isBound(rune);
    }

    /** Every currently usable rune, in registry order. */
    public static List<RuneDefinition> usable() {
        List<RuneDefinition> result = new ArrayList<>();
        for (RuneDefinition rune : RuneDefinitionRegistry.all()) {
            if (canUse(rune)) {
                result.add(rune);
            }
        }
        return result;
    }

    /** Terminal runes whose family is bound, in registry order. */
    public static List<RuneDefinition> bound() {
        List<RuneDefinition> result = new ArrayList<>();
        // Only terminal runes are listed, so non-terminal strokes of a bound family never appear
        // here.
        for (RuneDefinition rune : RuneDefinitionRegistry.terminals()) {
            if (isBound(rune)) {
                result.add(rune);
            }
        }
        return result;
    }

    /** How many families the player knows at least one rune from. */
    public static int knownFamilyCount() {
        int count = 0;
        // A terminal counts if its family contains any known rune, so knowing just an early stroke
        // of a family is enough.
        for (RuneDefinition rune : RuneDefinitionRegistry.terminals()) {
            if (knowsFamily(rune)) {
                count++;
            }
        }
        return count;
    }

    /** How many terminal runes the player knows. */
    public static int completeFamilyCount() {
        // This counts known terminal runes themselves, so it is at most knownFamilyCount only when
        // each known terminal also appears in its own family list.
        int count = 0;
        for (RuneDefinition rune : RuneDefinitionRegistry.terminals()) {
            if (knows(rune)) {
                count++;
            }
        }
        return count;
    }

    /** Whether this rune's family contains any rune the player knows. */
    public static boolean knowsFamily(RuneDefinition rune) {
        for (RuneDefinition stroke : RuneDefinitionRegistry.family(rune.manipulation())) {
            if (knows(stroke)) {
                return true;
            }
        }
        return false;
    }

    public static boolean knowsEveryRune() {
        // Because the count runs over the same terminals list, this is true only when every
        // terminal rune is known; non-terminal strokes are not required.
        return completeFamilyCount() >= RuneDefinitionRegistry.terminals().size();
    }

    public static boolean knows(RuneDefinition rune) {
        // The check compares rune ids, unlike isBound and the tallies, which use the family id.
        return KNOWN.contains(rune.id());
    }

    /** Known runes in registry order. */
    public static List<RuneDefinition> known() {
        // The order comes from the registry, not from the insertion order the payload gave KNOWN.
        List<RuneDefinition> result = new ArrayList<>();
        for (RuneDefinition rune : RuneDefinitionRegistry.all()) {
            if (knows(rune)) {
                result.add(rune);
            }
        }
        return result;
    }
}
