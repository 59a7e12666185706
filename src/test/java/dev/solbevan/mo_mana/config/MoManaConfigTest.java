/*
 * Covers the JSON config from end to end: defaults are written when a host starts, config reload
 * reads the file back, config reset rewrites it, and ConfigSyncS2CPayload sends it to the player.
 * The config directory is a temporary folder set once for the class, and file points at
 * mo_mana.json inside it. Each test edits that file directly, then runs commands and checks the
 * config object, the file and the sync payloads. syncs parses every config payload sent to the
 * player, and lastText reads the final sent entry as chat, so it needs a Component to be last.
 */
package dev.solbevan.mo_mana.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.solbevan.mo_mana.network.ConfigSyncS2CPayload;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.StandInHost;

/** Job 2: the JSON config file, /mo_mana config reload|reset, and the sync to each player on join. */
class MoManaConfigTest {
    private static Path file;
    private StandInHost host;

    @BeforeAll
    static void configDir() throws Exception {
        Path dir = Files.createTempDirectory("mo_mana_cfg");
        System.setProperty("mo_mana.configDir", dir.toString());
        // All tests in the class share this one file, and each test may overwrite it.
        file = dir.resolve("mo_mana.json");
    }

    @BeforeEach
    void start() {
        host = new StandInHost();
        host.start(false);
    }

    @AfterEach
    void stop() {
        // Back to the defaults on disk too, for the next test's start.
        host.command("/mo_mana config reset");
        host.stop();
    }

    private List<JsonObject> syncs() {
        return host.player.sent.stream().filter(o -> o instanceof ConfigSyncS2CPayload)
                .map(o -> JsonParser.parseString(((ConfigSyncS2CPayload) o).json()).getAsJsonObject()).toList();
    }

    private String lastText() {
        // The cast needs the last entry to be a chat message; if a payload came last, it would
        // throw ClassCastException.
        Object last = host.player.sent.get(host.player.sent.size() - 1);
        return ((Component) last).getString();
    }

    @Test
    void startWritesDefaultsAndJoinSyncsThem() throws Exception {
        assertTrue(Files.exists(file));
        JsonObject written = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        assertEquals(10, written.getAsJsonObject("casting").get("chargeTicks").getAsInt());
        // The single sync sent on join must equal the file's JSON exactly.
        assertEquals(List.of(written), syncs());
    }

    @Test
    void reloadReadsTheEditedFileKeepsMissingKeysAndSyncs() throws Exception {
        // Only two keys are set, one in casting and one in wizard, and every other key and section
        // is left out of the file.
        Files.writeString(file, "{\"casting\": {\"chargeTicks\": 33}, \"wizard\": {\"maxMana\": 7.5}}");
        host.player.sent.clear();
        host.command("/mo_mana config reload");
        MoManaConfig cfg = MoManaConfig.get();
        assertEquals(33, cfg.casting.chargeTicks);
        assertEquals(7.5, cfg.wizard.maxMana);
        // Keys absent from the file keep their defaults, in an edited section and in an absent one.
        assertEquals(0.5, cfg.casting.chargeSlow);
        assertTrue(cfg.catastrophe.enabled);
        // One player is online, so there is one sync.
        assertEquals(1, syncs().size());
        assertEquals(33, syncs().get(0).getAsJsonObject("casting").get("chargeTicks").getAsInt());
        assertEquals("Mo' Mana config reloaded and sent to 1 players", lastText());

        host.command("/mo_mana config reset");
        // Reset brings chargeTicks back to 10 and maxMana back to 100, in memory and on disk, and
        // sends a second sync.
        assertEquals(10, MoManaConfig.get().casting.chargeTicks);
        assertEquals(100.0, MoManaConfig.get().wizard.maxMana);
        assertEquals(10, JsonParser.parseString(Files.readString(file)).getAsJsonObject()
                .getAsJsonObject("casting").get("chargeTicks").getAsInt());
        assertEquals(10, syncs().get(1).getAsJsonObject("casting").get("chargeTicks").getAsInt());
        assertEquals("Mo' Mana config reset to defaults and sent to 1 players", lastText());
    }

    @Test
    void unreadableFileLeavesTheDefaultsAndMissingFileIsWritten() throws Exception {
        // A valid reload first sets chargeTicks to 44, and then a truncated file fails to parse.
        Files.writeString(file, "{\"casting\": {\"chargeTicks\": 44}}");
        host.command("/mo_mana config reload");
        Files.writeString(file, "{\"casting\": {\"chargeTicks\": ");
        host.command("/mo_mana config reload");
        // The failed reload does not keep 44; it falls back to the default of 10 and still reports
        // the reload.
        assertEquals(10, MoManaConfig.get().casting.chargeTicks);
        assertEquals("Mo' Mana config reloaded and sent to 1 players", lastText());
        // A missing file is written out with the defaults.
        Files.delete(file);
        host.command("/mo_mana config reload");
        assertEquals(10, JsonParser.parseString(Files.readString(file)).getAsJsonObject()
                .getAsJsonObject("casting").get("chargeTicks").getAsInt());
    }
}
