/*
 * Toggles whether a known rune is bound for a player. toggle resolves the rune, checks the unlock
 * gate and that the player knows the rune, then routes to bind or unbind. Each path runs its own
 * guard before changing knowledge: bind refuses when one or fewer usable families remain, and
 * unbind refuses when tattoo capacity would not cover what is in use. A successful change goes
 * through announce, which marks state dirty, syncs knowledge to the client, and sends two messages
 * and a sound.
 */
package dev.solbevan.mo_mana.rune;

import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.item.TattooData;
import dev.solbevan.mo_mana.item.Tattoos;
import dev.solbevan.mo_mana.network.MoManaNetworking;
import dev.solbevan.mo_mana.sound.ModSounds;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

/**
 * Binding and unbinding of known runes. Enforced server-side; the client never writes bind state.
 */
public final class RuneBinding {

    private RuneBinding() {
    }

    /** Binding is only available once the player has completed as many families as there are terminal runes. */
    public static boolean unlocked(ServerPlayer player) {
        RuneKnowledge knowledge = RuneKnowledgeManager.of(player);
        // With no terminal runes registered, the required count is 0, so every player passes the
        // gate.
        return knowledge.completeFamilyCount() >= RuneDefinitionRegistry.terminals().size();
    }

    /** Bind a known rune, or unbind it when already bound. */
    public static void toggle(ServerPlayer player, ResourceLocation runeId) {
        RuneDefinition rune = RuneDefinitionRegistry.get(runeId);
        // An unregistered id is ignored without any message to the player.
        if (rune == null) return;
        if (!unlocked(player)) {
            reject(player, "message.mo_mana.bind_locked");
            return;
        }

        RuneKnowledge knowledge = RuneKnowledgeManager.of(player);
        if (!knowledge.knowsRune(rune)) {
            reject(player, "message.mo_mana.rune_unknown");
            return;
        }

        if (knowledge.isBound(rune)) {
            unbind(player, knowledge, rune);
        } else {
            bind(player, knowledge, rune);
        }
    }

    private static void bind(ServerPlayer player, RuneKnowledge knowledge, RuneDefinition rune) {
        // Refuse to bind away the player's last usable family.
        if (knowledge.usableFamilyCount() <= 1) {
            reject(player, "message.mo_mana.bind_last");
            return;
        }
        // When knowledge declines the bind, nothing is marked dirty, synced or announced.
        if (!knowledge.bindRune(rune)) return;
        announce(player, knowledge, rune, "message.mo_mana.bind_taken", ChatFormatting.LIGHT_PURPLE,
                ModSounds.UI_BIND, 1.0f);
    }

    private static void unbind(ServerPlayer player, RuneKnowledge knowledge, RuneDefinition rune) {
        TattooData tattoos = Tattoos.of(player);
        int cost = Math.max(0, MoManaConfig.get().tattoos.capacityPerBoundRune);
        // The check refuses when used plus cost exceeds capacity. For example, with capacity 10
        // and cost 3, 8 used is refused (8 > 7) and 7 used passes. Clamping cost at 0 keeps a
        // negative config value from raising the limit.
        if (tattoos.used() > tattoos.capacity() - cost) {
            player.displayClientMessage(Component.translatable(
                            "message.mo_mana.unbind_no_room", rune.displayName(), cost, tattoos.used(), tattoos.capacity())
                    .withStyle(ChatFormatting.RED), false);
            return;
        }
        // As with bind, a declined unbind leaves state untouched and silent.
        if (!knowledge.unbindRune(rune)) return;
        announce(player, knowledge, rune, "message.mo_mana.unbind_taken", ChatFormatting.AQUA, ModSounds.UI_UNBIND, 1.0f);
    }

    private static void announce(ServerPlayer player, RuneKnowledge knowledge, RuneDefinition rune, String key,
                                 ChatFormatting colour, SoundEvent sound, float pitch) {
        knowledge.markDirty();
        MoManaNetworking.syncRuneKnowledge(player);
        Tattoos.of(player).markDirty();
        // Tattoo data is read after the bind state has changed, so the capacity line shows the
        // post-change values.
        TattooData tattoos = Tattoos.of(player);
        player.displayClientMessage(Component.translatable(key,
                        rune.displayName().copy().withStyle(style -> style.withColor(rune.color())))
                .withStyle(colour), false);
        player.displayClientMessage(Component.translatable(
                        "message.mo_mana.tattoo_capacity", tattoos.used(), tattoos.capacity())
                .withStyle(ChatFormatting.DARK_GRAY), true);
        player.playNotifySound(sound, SoundSource.PLAYERS, 0.7f, pitch);
    }

    private static void reject(ServerPlayer player, String key) {
        // Rejections appear on the action bar, while the no-room refusal in unbind goes to chat.
        player.displayClientMessage(Component.translatable(key).withStyle(ChatFormatting.RED), true);
    }
}
