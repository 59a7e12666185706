/*
 * Exercises the runes, cast, spells, tattoos and showOwnTattoos subcommands for one player,
 * checking rune knowledge, mana, spawned entities and what was sent back. Results are read mostly
 * from translation arguments rather than rendered text: args finds the last message under a key,
 * lastSync the last knowledge payload, and known a copy of the known rune ids. Each test starts a
 * fresh host and ticks it once before clearing the sent list, so start-up traffic is gone. After
 * each test the host stops and the config returns to its defaults.
 */
package dev.solbevan.mo_mana.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.entity.SpellProjectileEntity;
import dev.solbevan.mo_mana.item.TattooType;
import dev.solbevan.mo_mana.item.Tattoos;
import dev.solbevan.mo_mana.mana.ManaManager;
import dev.solbevan.mo_mana.network.RuneKnowledgeS2CPayload;
import dev.solbevan.mo_mana.network.TattooGlowS2CPayload;
import dev.solbevan.mo_mana.network.TattooSyncS2CPayload;
import dev.solbevan.mo_mana.rune.RuneKnowledgeManager;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.StandInHost;

/** Jobs 6-9: the rune, cast, spells and tattoo subcommands of {@code /mo_mana}. */
class RuneCommandsTest {
    private StandInHost host;

    @BeforeAll
    static void configDir() throws Exception {
        // This points the config at a temporary folder before any host starts.
        System.setProperty("mo_mana.configDir", Files.createTempDirectory("mo_mana_cmd").toString());
    }

    @BeforeEach
    void start() {
        host = new StandInHost();
        host.start(false);
        // A first tick sends the start-up syncs, and the clear then removes them.
        host.tick(1);
        host.player.sent.clear();
    }

    @AfterEach
    void stop() {
        host.stop();
        // Restoring the defaults keeps the config the same at the start of every test.
        MoManaConfig.resetToDefaults();
    }

    private static ResourceLocation id(String path) {
        return MoMana.id(path);
    }

    private List<ResourceLocation> known() {
        // List.copyOf takes a snapshot, so later commands do not change a list already taken.
        return List.copyOf(RuneKnowledgeManager.of(host.player).knownIds());
    }

    /** Arguments of the last text sent under {@code key} (itself or, for failures, its first part), or null. */
    private Object[] args(String key) {
        Object[] found = null;
        for (Object o : host.player.sent) {
            if (!(o instanceof Component c)) continue;
            // A component with siblings is checked through its first sibling and through its own
            // contents. A later match overwrites an earlier one, so the last message under the key
            // wins.
            Component part = c.getSiblings().isEmpty() ? c : c.getSiblings().get(0);
            if (part.getContents() instanceof TranslatableContents t && t.getKey().equals(key)) found = t.getArgs();
            if (c.getContents() instanceof TranslatableContents t && t.getKey().equals(key)) found = t.getArgs();
        }
        return found;
    }

    private List<String> texts() {
        return host.player.sent.stream().filter(Component.class::isInstance).map(o -> ((Component) o).getString()).toList();
    }

    private RuneKnowledgeS2CPayload lastSync() {
        RuneKnowledgeS2CPayload last = null;
        // Each match overwrites the last one, leaving the latest payload, or null if none was
        // sent.
        for (Object o : host.player.sent) if (o instanceof RuneKnowledgeS2CPayload p) last = p;
        return last;
    }

    @Test
    void unlockLearnsTheFamilyUpToTheStrokeAndSyncs() {
        // Unlocking stroke B also learns stroke A, but not the whole-rune id ignite.
        host.command("/mo_mana runes unlock Player ignite_b");
        assertTrue(known().containsAll(List.of(id("ignite_a"), id("ignite_b"))));
        assertFalse(known().contains(id("ignite")));
        assertTrue(lastSync().known().contains(id("ignite_b")));
        assertTrue(host.player.sent.stream().anyMatch(ClientboundSetTitleTextPacket.class::isInstance));
        // The second argument counts the players who learned something new: 1 here, and 0 on the
        // repeat below.
        assertEquals(List.of("ignite_b", 1), List.of(args("commands.mo_mana.runes.unlocked")));

        // Again: nothing new, so no player counts.
        host.command("/mo_mana runes unlock Player ignite_b");
        assertEquals(0, args("commands.mo_mana.runes.unlocked")[1]);
    }

    @Test
    void lockDropsLaterStrokesAndTheNextTickSyncs() {
        host.command("/mo_mana runes unlock Player inferno"); // a legacy id: the whole ignite rune
        assertTrue(known().contains(id("ignite")));
        host.player.sent.clear();

        // Locking B keeps A but drops B and the whole rune that included it.
        host.command("/mo_mana runes lock Player ignite_b");
        assertTrue(known().contains(id("ignite_a")));
        assertFalse(known().contains(id("ignite_b")) || known().contains(id("ignite")));
        assertEquals(List.of("ignite_b", 1), List.of(args("commands.mo_mana.runes.locked")));
        // The sync is checked only after the next tick.
        host.tick(1);
        assertFalse(lastSync().known().contains(id("ignite_b")));

        // An id that names no rune is echoed back under the unknown key.
        host.command("/mo_mana runes lock Player nonsense");
        assertEquals(List.of("nonsense"), List.of(args("commands.mo_mana.runes.unknown")));
    }

    @Test
    void unlockAllThenLockAllKeepsOnlyTheStartingRunes() {
        host.command("/mo_mana runes unlock Player all");
        // Unlocking all leaves 21 known ids.
        assertEquals(21, known().size());
        assertTrue(texts().contains("You learned all runes"));
        host.tick(1);
        // The last tattoo sync sent after the tick must agree with the server's capacity.
        assertEquals(Tattoos.of(host.player).capacity(), ((TattooSyncS2CPayload) host.player.sent.stream()
                .filter(TattooSyncS2CPayload.class::isInstance).reduce((a, b) -> b).orElseThrow()).capacity());
        host.command("/mo_mana runes lock Player all");
        // Locking all leaves only project_a, the starting rune.
        assertEquals(List.of(id("project_a")), known());
    }

    @Test
    void progressSetsCountersShownByListAndSync() {
        host.command("/mo_mana runes unlock Player ignite_b");
        // Practice is set to 40 and wizards to 2. The value 101 is past the practice bound of 100
        // and is refused, so 40 stays.
        host.command("/mo_mana runes progress Player ignite practice 40");
        host.command("/mo_mana runes progress Player ignite wizards 2");
        host.command("/mo_mana runes progress Player ignite practice 101"); // past the bound: refused
        host.tick(1);
        assertEquals(List.of(new RuneKnowledgeS2CPayload.Progress(id("ignite"), 40, 2)), lastSync().progress());

        host.player.sent.clear();
        host.command("/mo_mana runes list");
        assertEquals(List.of(2, 0), List.of(args("commands.mo_mana.runes.counts"))); // project (starting) and ignite
        // After the [AB-] stroke marks, practice shows as B 40/100 and wizards as C 2/3.
        assertTrue(texts().stream().anyMatch(t -> t.startsWith("[AB-] ") && t.endsWith("ignite  B 40/100  C 2/3")), texts().toString());
    }

    @Test
    void castRunsTheSpellAsTheCallerAndSpendsMana() {
        double before = ManaManager.of(host.player).getCurrentMana();
        // Casting ignite as a projectile at 10 costs mana and leaves a SpellProjectileEntity in
        // the world, and the done message's second argument is COMPOSED.
        host.command("/mo_mana cast ignite projectile 10");
        assertTrue(ManaManager.of(host.player).getCurrentMana() < before);
        assertTrue(host.server.overworld().getAllEntities().stream().anyMatch(SpellProjectileEntity.class::isInstance));
        assertEquals("COMPOSED", args("commands.mo_mana.cast.done")[1]);

        // The hidden rune form cannot be drawn for a whole rune: rejected, nothing spent.
        double after = ManaManager.of(host.player).getCurrentMana();
        host.command("/mo_mana cast ignite rune 10");
        assertEquals(List.of("UNKNOWN_FORM"), List.of(args("commands.mo_mana.cast.rejected")));
        // Mana is unchanged, so the rejection came before any cost was taken.
        assertEquals(after, ManaManager.of(host.player).getCurrentMana());
    }

    @Test
    void spellsListsEveryTierTimesDrawableForm() {
        // One stroke gives 12 spells and all runes together give 84, each counted as a tier times
        // a drawable form.
        host.command("/mo_mana spells ignite_a");
        assertEquals(12, args("commands.mo_mana.spells.total")[0]);
        host.command("/mo_mana spells");
        assertEquals(84, args("commands.mo_mana.spells.total")[0]);
        // A form without a name would show as its raw translation key, which contains
        // form.mo_mana.
        assertTrue(texts().stream().noneMatch(text -> text.contains("form.mo_mana.")), "every form has its name");
        host.command("/mo_mana spells nonsense");
        assertEquals(List.of("nonsense"), List.of(args("commands.mo_mana.runes.unknown")));
    }

    @Test
    void tattoosReportUsedAndEarnedCapacityAndOwnVisibilityToggles() {
        // One tattoo of the first type is added directly, so the used capacity is 1.
        Tattoos.of(host.player).add(TattooType.values()[0]);
        host.command("/mo_mana tattoos");
        Object[] header = args("commands.mo_mana.tattoos.header");
        assertEquals(List.of(1, 2), List.of(header[1], header[2])); // the starting family earns 2
        assertEquals(1, args("commands.mo_mana.tattoos.entry")[1]);

        // Without operator rights only showOwnTattoos is open.
        host.server.getPlayerList().deop(StandInHost.PROFILE);
        host.player.sent.clear();
        host.command("/mo_mana tattoos");
        // A missing header shows that the tattoo report was refused.
        assertNull(args("commands.mo_mana.tattoos.header"));
        host.command("/mo_mana showOwnTattoos false");
        assertTrue(Tattoos.of(host.player).isHidden());
        // The last glow payload must show the glow as hidden.
        assertFalse(((TattooGlowS2CPayload) host.player.sent.stream()
                .filter(TattooGlowS2CPayload.class::isInstance).reduce((a, b) -> b).orElseThrow()).glowVisible());
        // With no argument, the option turns showing back on.
        host.command("/mo_mana showOwnTattoos");
        assertFalse(Tattoos.of(host.player).isHidden());
    }
}
