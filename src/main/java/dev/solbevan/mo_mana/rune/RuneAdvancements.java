package dev.solbevan.mo_mana.rune;

import dev.architectury.event.events.common.PlayerEvent;
import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.config.MoManaConfig;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.ServerAdvancementManager;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

/**
 * Maps rune discovery onto advancements a player earns.
 */
public final class RuneAdvancements {

    private RuneAdvancements() {}

    /**
     * The default rune-to-advancement mapping, keyed by rune name.
     */
    public static Map<String, String> defaults() {
        // Insertion order is kept, so iteration follows this listing.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("condense", "minecraft:story/mine_stone");
        map.put("ignite", "minecraft:story/lava_bucket");
        map.put("liquefy", "minecraft:husbandry/tactical_fishing");
        map.put("project", "minecraft:story/enchant_item");
        map.put("extract", "minecraft:adventure/walk_on_powder_snow_with_leather_boots");
        map.put("mobilize", "minecraft:adventure/who_needs_rockets");
        map.put("destabilize", "minecraft:adventure/very_very_frightening");
        return map;
    }

    /**
     * Wire the lifecycle events.
     */
    public static void registerLifecycleHooks() {
        // Grant runes for advancements already earned when the player joins.
        PlayerEvent.PLAYER_JOIN.register(RuneAdvancements::grantEarned);
        // A just-completed advancement may teach its rune at once, or unlock recast.
        PlayerEvent.PLAYER_ADVANCEMENT.register(RuneAdvancements::onCompleted);
        PlayerEvent.PLAYER_ADVANCEMENT.register(RecastUnlock::onCompleted);
    }

    /**
     * The rune a given advancement grants, or null when none is assigned to it or the feature is off.
     */
    @Nullable
    public static RuneDefinition runeFor(ResourceLocation advancementId) {
        MoManaConfig.Progression cfg = MoManaConfig.get().progression;
        if (!cfg.unlockRunesFromAdvancements) return null;
        // The first entry naming this advancement decides. A second rune mapped to the same
        // advancement is not granted here, though grantEarned grants every match on join.
        for (Map.Entry<String, String> entry : cfg.runeAdvancements.entrySet()) {
            // Values that do not parse as an id are skipped.
            ResourceLocation configured = ResourceLocation.tryParse(entry.getValue());
            if (configured == null || !configured.equals(advancementId)) continue;
            RuneDefinition rune = RuneDefinitions.entryFor(entry.getKey());
            // An unknown rune name is logged and ends the search, so later entries are not tried.
            if (rune == null) MoMana.LOGGER.warn("progression.runeAdvancements names unknown rune '{}'.", entry.getKey());
            return rune;
        }
        return null;
    }

    /** A just-earned advancement and the rune riding on it. */
    public static void onCompleted(ServerPlayer player, AdvancementHolder advancement) {
        RuneDefinition rune = runeFor(advancement.id());
        if (rune != null) {
            dev.solbevan.mo_mana.rune.RuneDiscovery.learn(player, rune, dev.solbevan.mo_mana.rune.RuneDiscovery.Source.DISCOVERED);
        }
    }

    /**
     * Grant the rune for every configured advancement the player has already completed.
     */
    public static void grantEarned(ServerPlayer player) {
        MoManaConfig.Progression cfg = MoManaConfig.get().progression;
        if (!cfg.unlockRunesFromAdvancements) return;
        ServerAdvancementManager loader = player.server.getAdvancements();
        for (Map.Entry<String, String> entry : cfg.runeAdvancements.entrySet()) {
            ResourceLocation id = ResourceLocation.tryParse(entry.getValue());
            // Unparseable ids, unloaded advancements and unfinished ones are each skipped quietly,
            // with no warning like runeFor's.
            if (id == null) continue;
            AdvancementHolder advancement = loader.get(id);
            if (advancement == null) continue;
            if (!player.getAdvancements().getOrStartProgress(advancement).isDone()) continue;
            RuneDefinition rune = RuneDefinitions.entryFor(entry.getKey());
            if (rune != null) {
                dev.solbevan.mo_mana.rune.RuneDiscovery.learn(player, rune, dev.solbevan.mo_mana.rune.RuneDiscovery.Source.DISCOVERED);
            }
        }
    }
}
