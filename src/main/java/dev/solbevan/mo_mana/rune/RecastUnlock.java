package dev.solbevan.mo_mana.rune;

import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.network.MoManaNetworking;
import dev.solbevan.mo_mana.sound.ModSounds;

import net.minecraft.ChatFormatting;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;

import org.jetbrains.annotations.Nullable;

/**
 * Unlocks the Recast cast mode through a configured advancement.
 */
public final class RecastUnlock {
    private RecastUnlock() {}

    /**
     * The configured advancement, or {@code null} when none is configured.
     */
    @Nullable
    public static ResourceLocation advancementId() {
        String configured = MoManaConfig.get().progression.recastAdvancement;
        // A null or blank value gives null, and tryParse also gives null for a malformed id;
        // either way recast stays locked.
        if (configured == null || configured.isBlank()) return null;
        return ResourceLocation.tryParse(configured);
    }

    /**
     * Whether the player may recast.
     *
     * <p>Always true when the config grants all runes. Otherwise the configured advancement must be
     * done; with no advancement configured, or one that does not resolve, recast stays locked.
     */
    public static boolean isUnlocked(ServerPlayer player) {
        MoManaConfig.Progression cfg = MoManaConfig.get().progression;
        // Either all-runes flag bypasses the advancement entirely.
        if (cfg.knowAllRunes || cfg.startWithAllRunes) return true;
        ResourceLocation id = advancementId();
        if (id == null) return false;
        // An id that names no loaded advancement leaves recast locked.
        AdvancementHolder advancement = player.server.getAdvancements().get(id);
        return advancement != null && player.getAdvancements().getOrStartProgress(advancement).isDone();
    }

    /**
     * Called on every completed advancement; acts only on the configured one, once it unlocks recast.
     */
    public static void onCompleted(ServerPlayer player, AdvancementHolder advancement) {
        ResourceLocation id = advancementId();
        // isUnlocked is rechecked so nothing is announced unless the player is actually unlocked
        // now.
        if (id == null || !id.equals(advancement.id()) || !isUnlocked(player)) return;
        // Resync so the client sees the unlock.
        MoManaNetworking.syncRuneKnowledge(player);
        announce(player);
    }

    /**
     * Title, chat message and sound for the unlock, unless discovery announcements are disabled.
     */
    private static void announce(ServerPlayer player) {
        if (!MoManaConfig.get().progression.announceDiscoveries) return;
        Component name = Component.translatable("rune.mo_mana.recast").withStyle(ChatFormatting.GOLD);
        // The timings are 10 ticks fade-in, 50 stay and 20 fade-out. They are sent before the
        // title text so they apply to it.
        MoManaNetworking.sendVanilla(player,
                new ClientboundSetTitlesAnimationPacket(10, 50, 20));
        MoManaNetworking.sendVanilla(player,
                new ClientboundSetTitleTextPacket(name));
        MoManaNetworking.sendVanilla(player,
                new ClientboundSetSubtitleTextPacket(
                        Component.translatable("message.mo_mana.recast_understood").withStyle(ChatFormatting.GRAY)));
        // false sends this to chat, unlike the action-bar title overlay.
        player.displayClientMessage(Component.translatable("message.mo_mana.rune_learned", name)
                .withStyle(ChatFormatting.LIGHT_PURPLE), false);
        player.playNotifySound(ModSounds.CAST_PREPARED, SoundSource.PLAYERS,
                0.9f, 1.2f);
    }
}
