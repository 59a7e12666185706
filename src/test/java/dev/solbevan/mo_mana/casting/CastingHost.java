package dev.solbevan.mo_mana.casting;

import dev.architectury.networking.NetworkManager;
import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.network.BeginCompositionC2SPayload;
import dev.solbevan.mo_mana.network.ChargeC2SPayload;
import dev.solbevan.mo_mana.network.PrepareSpellC2SPayload;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;

import standin.StandInHost;

/** Shared start for the casting tests: a fresh server whose player knows every rune, driven by C2S payloads. */
public abstract class CastingHost {
    protected StandInHost host;
    protected ServerPlayer player;

    @BeforeAll
    protected static void configDir() throws Exception {
        System.setProperty("mo_mana.configDir", Files.createTempDirectory("mo_mana_cfg").toString());
    }

    @BeforeEach
    protected void startHost() {
        host = new StandInHost();
        host.start(false);
        player = host.player;
        host.command("/mo_mana runes unlock @s all");
        host.tick(1);
        player.sent.clear();
    }

    @AfterEach
    protected void stopHost() {
        host.stop();
        MoManaConfig.resetToDefaults();
    }

    protected void send(CustomPacketPayload payload) {
        NetworkManager.receiveOnServer(player, payload);
    }

    /** Draws and commits a spell as the client does: begin, then prepare with the same session id. */
    protected void compose(int session, boolean queueing, String rune, String form, double mana) {
        send(new BeginCompositionC2SPayload(session, queueing));
        send(new PrepareSpellC2SPayload(session, MoMana.id(rune), MoMana.id(form), mana));
    }

    /** Begins a charge, releases it and ticks until it is due. */
    protected void chargeAndRelease() {
        send(ChargeC2SPayload.begin());
        host.tick(MoManaConfig.get().casting.chargeTicks);
        send(ChargeC2SPayload.release(-1, null));
    }

    protected <T> List<T> sent(Class<T> type) {
        return player.sent.stream().filter(type::isInstance).map(type::cast).toList();
    }

    protected <T> T last(Class<T> type) {
        List<T> all = sent(type);
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    /** The translation keys of the texts the player was sent, in order. */
    protected List<String> keys() {
        return sent(Component.class).stream()
                .filter(c -> c.getContents() instanceof TranslatableContents)
                .map(c -> ((TranslatableContents) c.getContents()).getKey()).toList();
    }
}
