/*
 * Tests how a player's rune knowledge grows: starting runes granted on join, runes taught by
 * advancements, practice casts counted toward a second stroke, and wizard kills counted toward a
 * full rune. It also covers the titles and RuneKnowledgeS2CPayload syncs sent along the way, and
 * saving and loading the knowledge as NBT, including an older save layout. Each test builds a
 * fresh StandInHost and drives it with commands, advancement grants, damage and ticks. It reads
 * results from RuneKnowledgeManager and from the player's sent list. Config is kept in a temp
 * directory and reset after each test.
 */
package dev.solbevan.mo_mana.rune;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.entity.ModEntities;
import dev.solbevan.mo_mana.entity.WizardEntity;
import dev.solbevan.mo_mana.network.RuneKnowledgeS2CPayload;
import dev.solbevan.mo_mana.spell.ModDamageTypes;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.sniffer.Sniffer;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.StandInHost;

/** Job 16: starting, advancement, practice and wizard-kill runes, their titles, sync and saving. */
class RuneLearningTest {
    private StandInHost host;

    @BeforeAll
    static void configDir() throws Exception {
        // Set once before any host starts, so config files land in a new temp directory for this
        // class.
        System.setProperty("mo_mana.configDir", Files.createTempDirectory("mo_mana_learn").toString());
    }

    @BeforeEach
    void start() {
        host = new StandInHost();
        host.start(false);
        // The first tick lets the join sync reach the sent list, which the starting-runes test
        // reads.
        host.tick(1);
    }

    @AfterEach
    void stop() {
        host.stop();
        // Restores defaults because tests below change progression settings on the live config
        // object.
        MoManaConfig.resetToDefaults();
    }

    private boolean knows(String path) {
        // Asks the server-side knowledge directly, with the full id built by MoMana.id, rather
        // than reading any synced payload.
        return RuneKnowledgeManager.of(host.player).knownIds().contains(MoMana.id(path));
    }

    private List<String> titles() {
        // Collects the displayed text of every title packet in send order, so asserts compare
        // against the rendered title string.
        return host.player.sent.stream().filter(ClientboundSetTitleTextPacket.class::isInstance)
                .map(p -> ((ClientboundSetTitleTextPacket) p).text().getString()).toList();
    }

    /** Arguments of the last text sent under {@code key}, or null. */
    private Object[] args(String key) {
        // Newest match wins because found is overwritten on each hit; null when the key never
        // appeared.
        Object[] found = null;
        for (Object o : host.player.sent) {
            if (o instanceof Component c && c.getContents() instanceof TranslatableContents t && t.getKey().equals(key)) {
                found = t.getArgs();
            }
        }
        return found;
    }

    private RuneKnowledgeS2CPayload lastSync() {
        RuneKnowledgeS2CPayload last = null;
        // Returns the newest knowledge sync, or null if none was sent.
        for (Object o : host.player.sent) if (o instanceof RuneKnowledgeS2CPayload p) last = p;
        return last;
    }

    @Test
    void startingRunesAreSeededOnJoinSyncedQuietlyAndKeptAcrossRespawn() {
        // After join, project_a is the only known rune, and the sync that carries it shows no
        // title.
        assertEquals(List.of(MoMana.id("project_a")), lastSync().known());
        assertTrue(titles().isEmpty());

        // respawn builds a new ServerPlayer, so looking up knowledge on that new instance shows it
        // carried over from the old one.
        ServerPlayer fresh = host.server.getPlayerList().respawn(host.player, false, Entity.RemovalReason.KILLED);
        assertTrue(RuneKnowledgeManager.of(fresh).knownIds().contains(MoMana.id("project_a")));
    }

    @Test
    void completingAnAdvancementTeachesItsRuneAndCanUnlockRecast() {
        MoManaConfig.Progression cfg = MoManaConfig.get().progression;
        // Maps two families to advancements and reuses magic_missile as the recast advancement, so
        // one grant checks both effects.
        cfg.runeAdvancements.put("extract", "mo_mana:blast_from_the_past");
        cfg.runeAdvancements.put("ignite", "mo_mana:magic_missile");
        cfg.recastAdvancement = "mo_mana:magic_missile";
        // The tick lets a sync go out, which still reports recast as false.
        host.tick(1);
        assertFalse(lastSync().recast());

        // With learning from advancements switched off, granting the advancement teaches nothing.
        cfg.unlockRunesFromAdvancements = false;
        award("blast_from_the_past");
        assertFalse(knows("extract_a"));

        // With the flag back on, one grant teaches ignite_a with its title and turns recast on in
        // the next sync.
        cfg.unlockRunesFromAdvancements = true;
        award("magic_missile");
        assertTrue(knows("ignite_a"));
        assertTrue(titles().contains("Ignite, First Stroke"));
        assertTrue(lastSync().recast());
    }

    private void award(String path) {
        // Awards the criterion named granted directly, so the advancement's usual trigger is never
        // needed.
        host.player.getAdvancements().award(host.server.getAdvancements().get(MoMana.id(path)), "granted");
    }

    @Test
    void practiceOnAStrangerCountsAndAtOneHundredTeachesTheSecondStroke() {
        ServerLevel level = host.server.overworld();
        // Lays stone at y = 0 over x -3 to 3 and z -1 to 6, under the caster and the sniffer.
        for (int x = -3; x <= 3; x++) for (int z = -1; z <= 6; z++) level.setBlockAndUpdate(new BlockPos(x, 0, z), Blocks.STONE.defaultBlockState());
        Sniffer stranger = EntityType.SNIFFER.create(level); // in the caster's aim, 3 blocks ahead
        // The coordinates 0.5 and 3.5 centre the sniffer on its block.
        stranger.moveTo(0.5, 1, 3.5);
        level.addFreshEntity(stranger);

        // Progress is set to 24, so one cast on the stranger makes 25; the message's arguments at
        // indexes 1 and 2 are that count and the goal of 100.
        host.command("/mo_mana runes progress Player project practice 24");
        host.command("/mo_mana cast project_a");
        host.tick(1);
        assertEquals(List.of(25, 100), List.of(args("message.mo_mana.practice_progress")).subList(1, 3));
        assertFalse(knows("project_b"));

        // Setting 99 makes the next cast reach the goal of 100, which teaches project_b and shows
        // its title.
        host.command("/mo_mana runes progress Player project practice 99");
        host.command("/mo_mana cast project_a");
        host.tick(1);
        assertTrue(knows("project_b"));
        assertTrue(titles().contains("Project, Second Stroke"), titles().toString());
    }

    @Test
    void wizardKillsCountOnlyAfterTheSecondStrokeAndTheThirdTeachesTheRune() {
        ServerLevel level = host.server.overworld();
        // Without destabilize_b a kill is not counted; it only sends the wizard_needs_b hint, and
        // hints() counts every copy of it.
        kill(level);
        assertEquals(1, hints());
        kill(level); // hinted once only
        assertEquals(1, hints());

        // Once the second stroke is known, the next kill counts as the first wizard death.
        host.command("/mo_mana runes unlock Player destabilize_b");
        kill(level);
        assertEquals(1, RuneKnowledgeManager.of(host.player).progressOrEmpty(RuneDefinitions.DESTABILIZE.manipulation()).wizardDeaths());

        // A mark older than its window credits nothing.
        WizardEntity late = wizard(level);
        // The destabilize hit marks the wizard, then WINDOW_TICKS + 2 ticks pass before a generic
        // blow kills it, so the mark has lapsed and the count stays at 1.
        late.hurt(ModDamageTypes.source(level, ModDamageTypes.DESTABILIZE, host.player), 1.0F);
        host.tick(AffectedTracker.WINDOW_TICKS + 2);
        late.hurt(level.damageSources().generic(), 1000.0F);
        assertTrue(late.isDeadOrDying());
        assertEquals(1, RuneKnowledgeManager.of(host.player).progressOrEmpty(RuneDefinitions.DESTABILIZE.manipulation()).wizardDeaths());

        // Progress is set to 2, so this third counted kill teaches the whole destabilize rune and
        // shows its title.
        host.command("/mo_mana runes progress Player destabilize wizards 2");
        kill(level);
        assertTrue(knows("destabilize"));
        assertTrue(titles().contains("Destabilize"), titles().toString());
    }

    private long hints() {
        // Counts every wizard_needs_b text ever sent, not just the newest, so a repeated hint
        // would show as 2.
        return host.player.sent.stream().filter(o -> o instanceof Component c
                && c.getContents() instanceof TranslatableContents t && t.getKey().equals("message.mo_mana.wizard_needs_b")).count();
    }

    private WizardEntity wizard(ServerLevel level) {
        WizardEntity wizard = ModEntities.WIZARD.get().create(level);
        // The wizard is placed at (0, 0, 20), well away from the caster's spot at the origin.
        wizard.moveTo(0, 0, 20);
        level.addFreshEntity(wizard);
        return wizard;
    }

    private void kill(ServerLevel level) {
        // 1000 destabilize damage credited to the player kills in one hit, which is what ties the
        // kill to the player.
        wizard(level).hurt(ModDamageTypes.source(level, ModDamageTypes.DESTABILIZE, host.player), 1000.0F);
    }

    @Test
    void knowledgeSavesAndLoadsAndLegacySavesCollapseToTheFirstStroke() {
        RuneKnowledge knowledge = RuneKnowledgeManager.of(host.player);
        host.command("/mo_mana runes unlock Player all");
        // Binds ignite and sets its progress pair, whose first value reads back below as
        // practiceCasts, before writing everything to a tag.
        knowledge.bindRune(RuneDefinitions.IGNITE);
        knowledge.progress(RuneDefinitions.IGNITE.manipulation()).set(30, 1);
        CompoundTag saved = new CompoundTag();
        knowledge.writeNbt(saved);

        RuneKnowledge loaded = new RuneKnowledge();
        loaded.readNbt(saved);
        // Compared as lists, so the loaded ids must also come back in the same order.
        assertEquals(List.copyOf(knowledge.knownIds()), List.copyOf(loaded.knownIds()));
        assertEquals(List.of(MoMana.id("ignite")), List.copyOf(loaded.boundIds()));
        assertEquals(30, loaded.progressOrEmpty(RuneDefinitions.IGNITE.manipulation()).practiceCasts());

        // Builds the older layout by hand: a MoManaRunes compound whose Known list holds the
        // single id mo_mana:inferno.
        CompoundTag legacy = new CompoundTag();
        CompoundTag runes = new CompoundTag();
        ListTag known = new ListTag();
        known.add(StringTag.valueOf("mo_mana:inferno"));
        runes.put("Known", known);
        legacy.put("MoManaRunes", runes);
        RuneKnowledge old = new RuneKnowledge();
        old.readNbt(legacy);
        // Loading that layout gives ignite_a as the only known id.
        assertEquals(List.of(MoMana.id("ignite_a")), List.copyOf(old.knownIds()));
    }
}
