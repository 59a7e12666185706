/*
 * Tests that a bind request, delivered as a BindRuneC2SPayload from the StandInHost player, is
 * refused until runes are unlocked, toggles a family between bound and unbound, and changes the
 * tattoo capacity reported to the player. Each test starts a fresh host with config in a temp
 * directory, then stops it and resets config afterwards, so no state carries between tests.
 * Outcomes are read back from the player's sent list, which holds chat components and payloads in
 * the order they went out.
 */
package dev.solbevan.mo_mana.rune;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.architectury.networking.NetworkManager;
import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.item.TattooType;
import dev.solbevan.mo_mana.item.Tattoos;
import dev.solbevan.mo_mana.network.BindRuneC2SPayload;
import dev.solbevan.mo_mana.network.RuneKnowledgeS2CPayload;
import dev.solbevan.mo_mana.network.TattooSyncS2CPayload;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.StandInHost;

/** Job 17: binding a rune family through {@link BindRuneC2SPayload}, and the tattoo capacity it earns. */
class RuneBindingTest {
    private StandInHost host;

    @BeforeAll
    static void configDir() throws Exception {
        // The property is set once, before any host starts, so any config the tests write goes to
        // a new temp directory.
        System.setProperty("mo_mana.configDir", Files.createTempDirectory("mo_mana_bind").toString());
    }

    @BeforeEach
    void start() {
        host = new StandInHost();
        host.start(false);
        // One tick after start lets join-time work finish before a test sends anything.
        host.tick(1);
    }

    @AfterEach
    void stop() {
        host.stop();
        // Tests change MoManaConfig in place, so defaults are restored here to keep one test's
        // settings out of the next.
        MoManaConfig.resetToDefaults();
    }

    private void bind(String path) {
        // The payload is handed straight to the server as if host.player had sent it; the asserts
        // right after each call show the handler has run by the time this returns.
        NetworkManager.receiveOnServer(host.player, new BindRuneC2SPayload(MoMana.id(path)));
    }

    private RuneKnowledge knowledge() {
        return RuneKnowledgeManager.of(host.player);
    }

    /** Arguments of the last text sent under {@code key}, or null. */
    private Object[] args(String key) {
        // The loop keeps overwriting found, so the newest matching text wins; with no match the
        // result stays null.
        Object[] found = null;
        for (Object o : host.player.sent) {
            if (o instanceof Component c && c.getContents() instanceof TranslatableContents t && t.getKey().equals(key)) {
                found = t.getArgs();
            }
        }
        return found;
    }

    private <T> T last(Class<T> type) {
        T last = null;
        // Same newest-wins scan as args, but by payload class; returns null when nothing of that
        // type was sent.
        for (Object o : host.player.sent) if (type.isInstance(o)) last = type.cast(o);
        return last;
    }

    @Test
    void bindingOpensOnceEveryRuneIsWholeAndEachBoundFamilyEarnsCapacity() {
        bind("ignite");
        // With every rune still locked, the bind is refused with bind_locked and nothing becomes
        // bound.
        assertTrue(args("message.mo_mana.bind_locked") != null);
        assertEquals(0, knowledge().boundCount());

        host.command("/mo_mana runes unlock Player all");
        host.tick(1);
        // Clearing the list means args and last see only what the successful bind sends.
        host.player.sent.clear();
        bind("ignite");
        assertTrue(knowledge().isFamilyBound(RuneDefinitions.IGNITE.manipulation()));
        assertEquals(List.of(MoMana.id("ignite")), last(RuneKnowledgeS2CPayload.class).bound());
        // The second argument is 7 * 2 + 3 = 17 with ignite bound, and falls to 14 once it is
        // unbound, so binding this family adds 3 to capacity.
        assertEquals(List.of(0, 7 * 2 + 3), List.of(args("message.mo_mana.tattoo_capacity")));
        host.tick(1);
        // The capacity in TattooSyncS2CPayload is checked only after a tick, while the chat
        // message was already there straight after the bind.
        assertEquals(17, last(TattooSyncS2CPayload.class).capacity());

        bind("ignite_a"); // any stroke names its family: unbind
        assertFalse(knowledge().isFamilyBound(RuneDefinitions.IGNITE.manipulation()));
        // Capacity is back at 14, three below its bound value.
        assertEquals(List.of(0, 14), List.of(args("message.mo_mana.tattoo_capacity")));

        int before = host.player.sent.size();
        // An unknown id sends nothing at all: the size of the sent list stays the same, so neither
        // a message nor a payload went out.
        bind("nonsense");
        assertEquals(before, host.player.sent.size());
    }

    @Test
    void unbindNeedsFreeRoomAndTheLastUsableFamilyCannotBeBound() {
        host.command("/mo_mana runes unlock Player all");
        bind("ignite");
        for (int i = 0; i < 15; i++) Tattoos.of(host.player).add(TattooType.WARDS); // 15 used > 17 - 3
        // Binding ignite again would unbind it and cut capacity to 14, below the 15 tattoos in
        // use, so the request is refused with unbind_no_room and ignite stays bound.
        bind("ignite");
        assertTrue(args("message.mo_mana.unbind_no_room") != null);
        assertTrue(knowledge().isFamilyBound(RuneDefinitions.IGNITE.manipulation()));

        // Five more binds bring the count to six bound families.
        for (String family : List.of("extract", "destabilize", "liquefy", "condense", "mobilize")) bind(family);
        assertEquals(6, knowledge().boundCount());
        // Binding project, the seventh family, is refused with bind_last, and project stays
        // unbound.
        bind("project");
        assertTrue(args("message.mo_mana.bind_last") != null);
        assertFalse(knowledge().isFamilyBound(RuneDefinitions.PROJECT.manipulation()));
    }
}
