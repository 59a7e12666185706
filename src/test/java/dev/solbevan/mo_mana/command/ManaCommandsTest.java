/*
 * Runs the query and infinite-mana subcommands on a host with its operator player and a second
 * player named Other, then compares the chat lines each one received. Each test starts a fresh
 * host, places Other in the player list and clears both sent lists, so only the command's own
 * output is compared. The config directory is pointed at a temporary folder once, before any host
 * starts. texts keeps, in order, only the Component entries of a player's sent list, as plain
 * strings.
 */
package dev.solbevan.mo_mana.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;

import dev.solbevan.mo_mana.mana.ManaAttributes;
import dev.solbevan.mo_mana.mana.ManaData;
import dev.solbevan.mo_mana.mana.ManaManager;
import dev.solbevan.mo_mana.network.ManaSyncS2CPayload;

import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.StandInHost;

/** Jobs 4 and 5: /mo_mana query [targets] and /mo_mana infinite <targets> [enabled]. */
class ManaCommandsTest {
    private StandInHost host;
    private ServerPlayer other;

    @BeforeAll
    static void configDir() throws Exception {
        // This is set before any host starts, so the config is written inside a new temporary
        // folder.
        System.setProperty("mo_mana.configDir", Files.createTempDirectory("mo_mana_cfg").toString());
    }

    @BeforeEach
    void start() {
        host = new StandInHost();
        host.start(false);
        // A second player, not an operator.
        other = new ServerPlayer(host.server, host.server.overworld(),
                new GameProfile(UUID.fromString("00000000-0000-4000-8000-000000000002"), "Other"));
        // Placing Other in the player list lets selectors such as @a and the name Other resolve to
        // it.
        host.server.getPlayerList().placeNewPlayer(other);
        // Joining sends both players messages and payloads, and clearing them leaves only what
        // each test causes.
        host.player.sent.clear();
        other.sent.clear();
    }

    @AfterEach
    void stop() {
        host.stop();
    }

    private static List<String> texts(ServerPlayer player) {
        // The sent list also holds payloads and packets, and only the chat components are turned
        // into text.
        return player.sent.stream().filter(o -> o instanceof Component).map(o -> ((Component) o).getString()).toList();
    }

    @Test
    void queryReportsEachTargetWithCatastropheRisk() {
        // The first query is at full mana: 100 of 100, no debt, castable 150.
        host.command("/mo_mana query");
        // Spending 105 from 100 leaves the player at -5 with a debt of 5, and spending 150 leaves
        // Other at -50 with a debt of 50.
        ManaManager.of(host.player).spend(105.0);
        ManaManager.of(other).spend(150.0);
        // In every line castable equals current mana plus 50: 100 gives 150, -5 gives 45 and -50
        // gives 0.
        host.command("/mo_mana query");
        host.command("/mo_mana query Other");
        other.getAttribute(ManaAttributes.catastropheResistance()).setBaseValue(0.5);
        // 1 - exp(-0.25) is about 0.2212 and shows as 22.1%; half of that, 0.1106, shows as 11.1%.
        host.command("/mo_mana query Other");
        // Severity 0.05 is at the floor; severity 0.5 on the default curve is 1 - exp(-0.25), halved
        // by a resistance of 0.5.
        assertEquals(List.of("Player: mana 100.0 / 100, debt 0.0, castable 150, catastrophe risk 0.0%",
                "Player: mana -5.0 / 100, debt 5.0, castable 45, catastrophe risk 0.0%",
                "Other: mana -50.0 / 100, debt 50.0, castable 0, catastrophe risk 22.1%",
                "Other: mana -50.0 / 100, debt 50.0, castable 0, catastrophe risk 11.1%"), texts(host.player));
        host.player.sent.clear();
        // @a resolves to both players, so the query gives one line for each.
        host.command("/mo_mana query @a");
        assertEquals(2, texts(host.player).size());
    }

    @Test
    void infiniteEnablesRefillsAndDisables() {
        ManaData mana = ManaManager.of(host.player);
        // After 40 is spent, 60 remains; enabling infinite mana refills it to 100 at once.
        mana.spend(40.0);
        host.command("/mo_mana infinite @s");
        assertTrue(mana.isInfiniteMana());
        assertEquals(100.0, mana.getCurrentMana());
        assertEquals(List.of("Infinite mana enabled", "Infinite mana on for Player"), texts(host.player));
        // Even after spending 500, the sync sent on the next tick reports the pool full and
        // infinite.
        mana.spend(500.0);
        host.tick(1);
        ManaSyncS2CPayload sync = (ManaSyncS2CPayload) host.player.sent.stream()
                .filter(o -> o instanceof ManaSyncS2CPayload).reduce((a, b) -> b).orElseThrow();
        assertTrue(sync.infinite());
        assertEquals(100.0, sync.currentMana());
        host.command("/mo_mana query");
        // The query line for an infinite pool ends with the marker.
        assertTrue(texts(host.player).get(texts(host.player).size() - 1).endsWith(" [infinite]"));

        host.player.sent.clear();
        host.command("/mo_mana infinite Player false");
        assertFalse(mana.isInfiniteMana());
        assertEquals(List.of("Infinite mana disabled", "Infinite mana off for Player"), texts(host.player));
        // With infinite mana off, spending counts again: 100 minus 10 leaves 90.
        mana.spend(10.0);
        assertEquals(90.0, mana.getCurrentMana());

        host.player.sent.clear();
        host.command("/mo_mana infinite @a true");
        assertTrue(ManaManager.of(other).isInfiniteMana());
        // The caller gets its own enabled notice plus a count of players, while Other gets only
        // its own notice.
        assertEquals(List.of("Infinite mana enabled", "Infinite mana on for 2 players"), texts(host.player));
        assertEquals(List.of("Infinite mana enabled"), texts(other));
    }

    @Test
    void onlyOperatorsMayQueryOrGrant() {
        // Both commands run as Other, who is not an operator, and neither may change anything or
        // report a result.
        host.commands.performPrefixedCommand(other.createCommandSourceStack(), "/mo_mana infinite Other");
        host.commands.performPrefixedCommand(other.createCommandSourceStack(), "/mo_mana query");
        assertFalse(ManaManager.of(other).isInfiniteMana());
        assertTrue(texts(other).stream().noneMatch(t -> t.startsWith("Other: mana") || t.startsWith("Infinite")), texts(other).toString());
        // Nothing reaches the operator either.
        assertTrue(host.player.sent.isEmpty());
    }
}
