/*
 * Starts the mod on a host server while capturing standard error. In one run it then checks the
 * start-up summary, the registries, the join and tick network hooks, and the query command.
 */
package dev.solbevan.mo_mana;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.solbevan.mo_mana.network.ConfigSyncS2CPayload;
import dev.solbevan.mo_mana.network.ManaSyncS2CPayload;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.Test;

import standin.StandInHost;

/** Job 1: the NeoForge entry starts the whole mod on a dedicated server. */
class MoManaModTest {

    @Test
    void startInitialisesRegistriesHooksAndCommand() throws Exception {
        // Gives this run its own fresh temporary config directory.
        System.setProperty("mo_mana.configDir", Files.createTempDirectory("mo_mana_cfg").toString());
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Standard error is redirected so the start-up log can be searched, and the finally block
        // restores it even if start throws.
        System.setErr(new PrintStream(log, true));
        StandInHost host = new StandInHost();
        try {
            host.start(false);
        } finally {
            System.setErr(err);
        }
        // The start-up summary counts what init registered: each count is positive.
        Matcher m = Pattern.compile("Mo' Mana \\(Mo' Problems\\) initialised: (\\d+) manipulations, (\\d+) forms, "
                + "(\\d+) runes, (\\d+) signature routes\\.").matcher(log.toString());
        // The captured log is the failure message, so a missing summary shows what was printed
        // instead.
        assertTrue(m.find(), log.toString());
        for (int i = 1; i <= 4; i++) assertTrue(Integer.parseInt(m.group(i)) > 0, m.group());

        // Registry content.
        assertNotNull(BuiltInRegistries.ATTRIBUTE.get(MoMana.id("max_mana")));
        assertTrue(BuiltInRegistries.ITEM.keySet().stream().anyMatch(id -> id.getNamespace().equals("mo_mana")));
        assertTrue(BuiltInRegistries.ENTITY_TYPE.keySet().stream().anyMatch(id -> id.getNamespace().equals("mo_mana")));

        // Join hook (config sync), tick hook (mana sync) and the command.
        assertTrue(host.player.sent.stream().anyMatch(o -> o instanceof ConfigSyncS2CPayload));
        // One tick is enough for the tick hook to have sent a mana sync.
        host.tick(1);
        assertTrue(host.player.sent.stream().anyMatch(o -> o instanceof ManaSyncS2CPayload));
        // Cleared so the next assertions see only the command's reply.
        host.player.sent.clear();
        host.command("/mo_mana query");
        // The query answers with exactly one message, which reports the full starting mana of 100.
        assertEquals(1, host.player.sent.size(), host.player.sent.toString());
        assertTrue(((Component) host.player.sent.get(0)).getString().startsWith("Player: mana 100"));
        // The whole captured log, start-up included, must not mention an exception.
        assertFalse(log.toString().contains("Exception"), log.toString());
        host.stop();
    }
}
