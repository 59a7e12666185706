/*
 * Tests the rune that each family's first stroke lays when cast with /mo_mana cast: the prison,
 * vortex, updraft, frostbite and flame effects on a body inside the rune. Setup unlocks every rune
 * and grants infinite mana, then clears the sent list, so a test sees only its own traffic. Most
 * tests call arena() to lay a floor and place a sniffer in the caster's aim, then cast and tick.
 * Each checks the sniffer's movement, attributes, health or freezing, the RuneSpellS2CPayload
 * place and remove messages, and RuneSpells.snapshot for the level.
 */
package dev.solbevan.mo_mana.runespell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.mana.ManaManager;
import dev.solbevan.mo_mana.network.RuneSpellS2CPayload;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.sniffer.Sniffer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.StandInHost;

/** Job 18: the rune each family's first stroke lays (cast through {@code /mo_mana cast <family>_a}). */
class RuneSpellTest {
    private StandInHost host;
    private ServerLevel level;
    /** A body three blocks ahead, in the caster's aim, standing on a stone floor. */
    private Sniffer body;

    @BeforeAll
    static void configDir() throws Exception {
        // Set once before any host starts, so config is written to a temp directory for this
        // class.
        System.setProperty("mo_mana.configDir", Files.createTempDirectory("mo_mana_runespell").toString());
    }

    @BeforeEach
    void start() {
        host = new StandInHost();
        host.start(false);
        level = host.server.overworld();
        // Unlocking every rune and granting infinite mana means no cast is refused for lack of
        // either; the no-ground test switches infinite mana off again.
        host.command("/mo_mana runes unlock Player all");
        host.command("/mo_mana infinite Player");
        host.tick(1);
        // Clearing after the tick drops join traffic, so index 0 of runePayloads() is the first
        // cast's message.
        host.player.sent.clear();
    }

    @AfterEach
    void stop() {
        host.stop();
        MoManaConfig.resetToDefaults();
    }

    private void arena() {
        // Stone over x -3 to 4 and z -1 to 8 at y = 0 covers both the body's start at z 3.5 and
        // the spot at z 8.5 that the vortex test moves it to.
        for (int x = -3; x <= 4; x++) {
            for (int z = -1; z <= 8; z++) level.setBlockAndUpdate(new BlockPos(x, 0, z), Blocks.STONE.defaultBlockState());
        }
        body = EntityType.SNIFFER.create(level);
        // The body stands on the floor at (0.5, 1, 3.5), three blocks ahead of the caster.
        body.moveTo(0.5, 1, 3.5);
        level.addFreshEntity(body);
    }

    private List<RuneSpellS2CPayload> runePayloads() {
        // Keeps send order, so indexes follow the sequence of place and remove messages.
        return host.player.sent.stream().filter(RuneSpellS2CPayload.class::isInstance).map(RuneSpellS2CPayload.class::cast).toList();
    }

    @Test
    void aPrisonIsSyncedHoldsItsPrisonerEndsAfterItsLifetimeAndIsReplacedByARecast() {
        arena();
        host.command("/mo_mana cast project_a");
        // The first payload places a prison centred exactly on the body, and its kind travels as
        // the RuneKind ordinal.
        RuneSpellS2CPayload placed = runePayloads().get(0);
        assertTrue(placed.placed());
        assertEquals(RuneKind.PRISON.ordinal(), placed.kind());
        assertEquals(new Vec3(0.5, 1, 3.5), new Vec3(placed.x(), placed.y(), placed.z()));

        // Running east, the prisoner stops at the wall (radius 3.5 less 0.3).
        body.setDeltaMovement(1, 0, 0);
        // Ten ticks at one block per tick would carry the body well past 3.2 if the prison did not
        // hold it.
        host.tick(10);
        assertTrue(body.getX() - 0.5 <= 3.2 + 1e-6, "x " + body.getX());
        body.setDeltaMovement(Vec3.ZERO);
        body.moveTo(0.5, 1, 3.5);

        // A recast first removes the old prison (payload 1, placed false, same id), then places
        // the new one as payload 2.
        host.command("/mo_mana cast project_a");
        List<RuneSpellS2CPayload> sent = runePayloads();
        assertEquals(List.of(false, placed.id()), List.of(sent.get(1).placed(), sent.get(1).id()));
        int second = sent.get(2).id();
        // After one full lifetime, the removal for the second id is payload 3, and the level holds
        // no rune.
        host.tick(RuneKind.PRISON.lifetimeTicks());
        assertEquals(List.of(false, second), List.of(runePayloads().get(3).placed(), runePayloads().get(3).id()));
        assertTrue(RuneSpells.snapshot(level).isEmpty());
    }

    @Test
    void withNoGroundBelowTheManaIsRefundedAndNoRuneIsLaid() {
        // Infinite mana is switched off so the balance can be read; with no arena there is no
        // floor, and the mana comes back to within 1e-9.
        host.command("/mo_mana infinite Player false");
        double before = ManaManager.of(host.player).getCurrentMana();
        host.command("/mo_mana cast ignite_a");
        assertEquals(before, ManaManager.of(host.player).getCurrentMana(), 1e-9);
        assertTrue(host.player.sent.stream().anyMatch(o -> o instanceof Component c
                && c.getContents() instanceof TranslatableContents t && t.getKey().equals("message.mo_mana.rune_no_ground")));
        // The refusal sends rune_no_ground and no rune payload at all.
        assertTrue(runePayloads().isEmpty());
    }

    @Test
    void aVortexSlowsAndPinsOnlyWhileTheBodyIsInside() {
        arena();
        host.command("/mo_mana cast liquefy_a");
        host.tick(1);
        // Inside the vortex the body gets a -0.4 rune_sinking speed modifier and a rune_grounded
        // jump modifier.
        assertEquals(-0.4, body.getAttribute(Attributes.MOVEMENT_SPEED).getModifier(MoMana.id("rune_sinking")).amount(), 1e-9);
        assertNotNull(body.getAttribute(Attributes.JUMP_STRENGTH).getModifier(MoMana.id("rune_grounded")));

        // z 8.5 is five blocks from the centre; one tick later both modifiers are gone.
        body.moveTo(0.5, 1, 8.5);
        host.tick(1);
        assertNull(body.getAttribute(Attributes.MOVEMENT_SPEED).getModifier(MoMana.id("rune_sinking")));
        assertNull(body.getAttribute(Attributes.JUMP_STRENGTH).getModifier(MoMana.id("rune_grounded")));
    }

    @Test
    void anUpdraftLaunchesEachBodyOnceAndSparesItTheFall() {
        arena();
        host.command("/mo_mana cast mobilize_a");
        host.tick(1);
        // One tick after the cast, the updraft sets the body's upward speed to exactly 1.2.
        assertEquals(1.2, body.getDeltaMovement().y, 1e-9);

        // Fall distance is set to 10, and the next tick clears it while the body is still rising
        // above its launch height.
        body.fallDistance = 10;
        host.tick(1);
        assertEquals(0, body.fallDistance, 1e-9); // still above its launch height

        // Back at its start with no motion, the body is not launched again, so each body gets only
        // one launch.
        body.moveTo(0.5, 1, 3.5);
        body.setDeltaMovement(Vec3.ZERO);
        host.tick(1);
        assertEquals(0, body.getDeltaMovement().y, 1e-9);
    }

    @Test
    void frostbiteFreezesOnEachPulse() {
        arena();
        host.command("/mo_mana cast extract_a");
        // One tick before the pulse interval the body has no freeze; the tick that completes the
        // interval adds frozen ticks.
        host.tick(MoManaConfig.get().runeStrokes.frostbitePulseInterval - 1);
        assertEquals(0, body.getTicksFrozen());
        host.tick(1);
        assertTrue(body.getTicksFrozen() > 0);
    }

    @Test
    void aFlameFollowsItsHostThenBurstsForDamage() {
        arena();
        host.command("/mo_mana cast ignite_a");
        // The body moves before the first tick, and the flame's centre follows it to (2.5, 5.5).
        body.moveTo(2.5, 1, 5.5);
        host.tick(1);
        RuneSpell flame = RuneSpells.snapshot(level).get(0);
        assertEquals(List.of(2.5, 5.5), List.of(flame.center().x, flame.center().z));

        // Running the remaining lifetime - 1 ticks ends the flame: the body has lost health from
        // the burst, and the last payload is a removal.
        float health = body.getHealth();
        host.tick(RuneKind.FLAME.lifetimeTicks() - 1);
        assertTrue(body.getHealth() < health);
        assertFalse(runePayloads().get(runePayloads().size() - 1).placed());
    }
}
