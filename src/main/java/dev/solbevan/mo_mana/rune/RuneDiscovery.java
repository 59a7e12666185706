/*
 * Carries out a server player's learning of a rune and the feedback for it. learn asks the
 * player's RuneKnowledge to unlock the rune. When an earlier stroke is missing, it tells the
 * player which one. On success it marks the knowledge dirty, syncs it to the client, announces the
 * rune, flags tattoo capacity when the rune opens a new family, and grants the root advancement.
 * The STARTING source suppresses every chat, action-bar and title message, and the
 * announceDiscoveries config setting also gates the announcements.
 */
package dev.solbevan.mo_mana.rune;

import dev.solbevan.mo_mana.advancement.ModAdvancements;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.item.Tattoos;
import dev.solbevan.mo_mana.network.MoManaNetworking;
import dev.solbevan.mo_mana.sound.ModSounds;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;

public final class RuneDiscovery {
    /**
     * 领悟来源; 起始符文不发提示.
     */
    public enum Source {
        COMMAND,
        STARTING,
        DISCOVERED,
        PRACTICE,
        WIZARD
    }

    private RuneDiscovery() {
    }

    public static boolean learn(ServerPlayer player, RuneDefinition rune, Source source) {
        RuneKnowledge knowledge = RuneKnowledgeManager.of(player);
        // Capacity is earned per known family, so only the family's first known stroke earns it.
        boolean newFamily = !knowledge.knowsFamily(rune.manipulation());
        // newFamily has to be computed above, before this call: once tryUnlock adds the rune, its
        // family always counts as known. With knowAllRunes enabled, knowsFamily is already true,
        // so newFamily is always false.
        RuneKnowledge.Unlock result = knowledge.tryUnlock(rune);
        if (result == RuneKnowledge.Unlock.MISSING_PREREQUISITE) {
            RuneDefinition before = rune.requires();
            // A rune whose requires() is null gets no message. The final true shows the text on
            // the action bar rather than in chat.
            if (before != null && source != Source.STARTING) {
                player.displayClientMessage(Component.translatable(
                        "message.mo_mana.stroke_needs",
                        rune.displayName(), before.displayName()
                ).withStyle(ChatFormatting.RED), true);
            }
            return false;
        }
        if (result == RuneKnowledge.Unlock.UNLOCKED) {
            // These steps run for every source, STARTING included. Only the feedback inside
            // announce and grantTattooCapacity checks the source.
            knowledge.markDirty();
            MoManaNetworking.syncRuneKnowledge(player);
            announce(player, rune, source);
            if (newFamily) grantTattooCapacity(player, source);
            ModAdvancements.grant(player, ModAdvancements.ROOT);
            return true;
        }
        // Reached on ALREADY_KNOWN: nothing is synced or announced, and the caller gets false.
        return false;
    }

    /**
     * 新领悟的家系带来纹身容量; 起始符文不发提示.
     */
    private static void grantTattooCapacity(ServerPlayer player, Source source) {
        // No capacity number is stored here. The method only marks the player's Tattoos dirty and
        // puts the configured amount in the message. A value of zero or below skips both.
        int capacity = MoManaConfig.get().tattoos.capacityPerRune;
        if (capacity <= 0) {
            return;
        }
        Tattoos.of(player).markDirty();
        if (source != Source.STARTING && MoManaConfig.get().progression.announceDiscoveries) {
            player.displayClientMessage(Component.translatable("message.mo_mana.tattoo_capacity_earned", capacity)
                    .withStyle(ChatFormatting.LIGHT_PURPLE), false);
        }
    }

    public static void announce(ServerPlayer player, RuneDefinition rune, Source source) {
        if (!MoManaConfig.get().progression.announceDiscoveries || source == Source.STARTING) {
            return;
        }
        // The title timings are 10 ticks fade-in, 50 ticks stay and 20 ticks fade-out. They are
        // sent before the title text they apply to.
        MoManaNetworking.sendVanilla(player, new ClientboundSetTitlesAnimationPacket(10, 50, 20));
        MoManaNetworking.sendVanilla(player, new ClientboundSetTitleTextPacket(
                rune.displayName().copy().withStyle(style -> style.withColor(rune.color()))));
        MoManaNetworking.sendVanilla(player, new ClientboundSetSubtitleTextPacket(
                Component.translatable("message.mo_mana.rune_understood").withStyle(ChatFormatting.GRAY)));
        player.displayClientMessage(Component.translatable(
                "message.mo_mana.rune_learned",
                rune.displayName().copy().withStyle(style -> style.withColor(rune.color()))
        ).withStyle(ChatFormatting.LIGHT_PURPLE), false);
        player.playNotifySound(ModSounds.CAST_PREPARED, SoundSource.PLAYERS, 0.9F, 1.2F);
    }
}
