/*
 * Drives composing, casting, binding and ordering through key mappings and view rotation on the
 * client, then checks the client managers and the server's state. trace() turns the view across a
 * glyph's points with use held, so the on-screen cursor draws it. pick() tilts the view and clicks
 * once to choose from a circle. Tests set the crosshair target, shift, items and key bindings
 * themselves. ClientTest's join resets only the use button and the crosshair, so the cast key
 * binding is restored in a finally block.
 */
package dev.solbevan.mo_mana.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.InputConstants;

import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.casting.CastStage;
import dev.solbevan.mo_mana.casting.ChargeSession;
import dev.solbevan.mo_mana.casting.ChargeSessions;
import dev.solbevan.mo_mana.casting.PreparedSpell;
import dev.solbevan.mo_mana.casting.ServerCastingManager;
import dev.solbevan.mo_mana.client.screen.AnnulmentScreen;
import dev.solbevan.mo_mana.entity.ConjuredEntity;
import dev.solbevan.mo_mana.entity.SummonOrder;
import dev.solbevan.mo_mana.form.SpellForms;
import dev.solbevan.mo_mana.item.ModItems;
import dev.solbevan.mo_mana.item.SpellSchool;
import dev.solbevan.mo_mana.network.CastReleaseS2CPayload;
import dev.solbevan.mo_mana.network.ManaSyncS2CPayload;
import dev.solbevan.mo_mana.rune.RuneDefinition;
import dev.solbevan.mo_mana.rune.RuneDefinitions;
import dev.solbevan.mo_mana.rune.RuneKnowledgeManager;
import dev.solbevan.mo_mana.rune.RunePatternRegistry;
import dev.solbevan.mo_mana.rune.RunePoint;

import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Job 30: the key mappings and the use button drive composing, casting, binding and ordering. */
class InputTest extends ClientTest {

    /** Turns the view along the glyph (the cursor moves a cell per 40 degrees) with the use button down. */
    private void trace(List<RunePoint> glyph) {
        // The starting view is the origin, and each point is an offset from it rather than from
        // the last point. For example, x = -0.4 turns the yaw by -16 degrees.
        KeyMapping use = mc().options.keyUse;
        float yaw = me().getYRot();
        float pitch = me().getXRot();
        for (int i = 0; i < glyph.size(); i++) {
            me().setYRot(yaw + (float) glyph.get(i).x() * 40.0F);
            me().setXRot(pitch + (float) glyph.get(i).y() * 40.0F);
            // On the first point the view turns and ticks with the button still up, so the press
            // starts at the first point.
            if (i == 0) host.tick(1);
            // The button stays down through every later point, with one tick per point so each
            // move is read while held.
            use.setDown(true);
            host.tick(1);
        }
        // Releasing and ticking ends the stroke, and the client then tries to match the glyph.
        use.setDown(false);
        host.tick(1);
    }

    /** Points the cursor up (negative) or down from the circle's centre by tilting the view, then clicks. */
    private void pick(float pitch) {
        // The tilt is relative to the current pitch; 16 degrees is 0.4 of a cell at 40 degrees per
        // cell.
        me().setXRot(me().getXRot() + pitch);
        host.tick(1);
        // Press and release fall on separate ticks, so both the down and the up are read.
        mc().options.keyUse.setDown(true);
        host.tick(1);
        mc().options.keyUse.setDown(false);
        host.tick(1);
    }

    @Test
    void composeKeyAndTracedGlyphPrepareTheSpell() {
        // A single press opens the session on both sides, and the server's pose for this player
        // comes back to the client.
        press(MoManaKeybinds.COMPOSE);
        assertTrue(ClientCastingManager.isComposing());
        assertTrue(ServerCastingManager.isComposing(host.player));
        assertTrue(ClientCastingPoses.all().containsKey(me().getId()), "the server's pose came back");

        // These four points match no pattern, so the composition stays open.
        trace(List.of(new RunePoint(-0.4, 0.4), new RunePoint(0.4, 0.4), new RunePoint(-0.4, 0.3), new RunePoint(0.4, -0.4)));
        assertTrue(ClientCastingManager.isComposing(), "a scribble is no rune");
        trace(RuneDefinitions.PROJECT_A.activePattern().points());
        assertFalse(ClientCastingManager.isComposing());
        // The traced rune is held on the server and mirrored in the client's prepared spell.
        assertEquals(RuneDefinitions.PROJECT_A, ServerCastingManager.preparedSpell(host.player).rune());
        assertEquals(RuneDefinitions.PROJECT_A, ClientPreparedSpell.rune());
    }

    @Test
    void aWholeRuneTakesItsManaFromTheSpiralAndItsFormFromADrawnGlyph() {
        // PROJECT is unlocked and synced first; tracing it leads to mana selection rather than
        // preparing the spell.
        host.command("/mo_mana runes unlock @s project");
        host.tick(1);
        // The pitch before composing is the spiral's centre, which the tilt below is measured
        // from.
        float pitch = me().getXRot();
        press(MoManaKeybinds.COMPOSE);
        trace(RuneDefinitions.PROJECT.activePattern().points());
        assertEquals(CastStage.SELECTING_MANA, ClientCastingManager.stage());
        // Tilting 0.25 of a cell (10 degrees) down from that centre points at a quarter of the
        // spiral; the compose press confirms it and moves on to drawing the form.
        me().setXRot(pitch + 0.25F * 40.0F);
        host.tick(1);
        press(MoManaKeybinds.COMPOSE);
        assertEquals(CastStage.DRAWING_FORM, ClientCastingManager.stage());
        trace(RunePatternRegistry.get(MoMana.id("form/blast")).points());

        PreparedSpell held = ServerCastingManager.preparedSpell(host.player);
        assertEquals(SpellForms.BLAST, held.form());
        ManaSyncS2CPayload pool = ClientManaState.get();
        // The spiral spans max mana plus max debt; with 100 and 50 a quarter would be 37.5.
        assertEquals(0.25 * (pool.maxMana() + pool.maxManaDebt()), held.committedMana(), 1.0E-6,
                "a quarter of the spiral, which runs on into debt");
    }

    @Test
    void composeKeyDiscardsOrQueuesAHeldSpell() {
        prepare(RuneDefinitions.PROJECT_A);
        // Shift is held on the client's player, which turns the compose press into a queueing one.
        me().setShiftKeyDown(true);
        press(MoManaKeybinds.COMPOSE);
        assertTrue(ClientCastingManager.isQueueing(), "shift with a spell held queues the next");
        // selectRune stands in for tracing, as prepare() does, and one tick sends the result.
        ClientCastingManager.selectRune(RuneDefinitions.PROJECT_A);
        host.tick(1);
        assertEquals(1, ClientPreparedSpell.queuedCount());
        // Four more queued spells bring the queue to its five.
        for (int i = 0; i < 4; i++) {
            press(MoManaKeybinds.COMPOSE);
            ClientCastingManager.selectRune(RuneDefinitions.PROJECT_A);
            host.tick(1);
        }
        assertEquals(5, ClientPreparedSpell.queuedCount());
        press(MoManaKeybinds.COMPOSE);
        assertFalse(ClientCastingManager.isComposing(), "a full queue is refused");
        // The refusal shows queue_full as the player's most recent message.
        assertEquals(Component.translatable("message.mo_mana.queue_full"), me().shown.get(me().shown.size() - 1));

        me().setShiftKeyDown(false);
        // Without shift, the compose press discards the held spell and the first queued spell
        // moves into the hand, so the count drops from 5 to 4.
        press(MoManaKeybinds.COMPOSE);
        assertFalse(ClientCastingManager.isComposing());
        assertEquals(4, ClientPreparedSpell.queuedCount(), "without shift the held spell is discarded");
    }

    @Test
    void rightClickOrABoundCastKeyChargesAndReleasesTheHeldSpell() {
        prepare(RuneDefinitions.PROJECT_A);
        // This item's own use opens AnnulmentScreen, as the bound-key case shows, so a shut screen
        // here shows the press went to casting instead.
        host.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.TATTOO_OF_ANNULMENT.get()));
        KeyMapping use = mc().options.keyUse;
        use.setDown(true);
        host.tick(1);
        assertTrue(ChargeSessions.isCharging(host.player));
        assertNull(mc().screen, "the press is not the hand's: the vial's screen stays shut");
        use.setDown(false);
        // Forty ticks after release give time for the cast to complete on the server.
        host.tick(40);
        assertFalse(ChargeSessions.isCharging(host.player));
        assertNull(ServerCastingManager.preparedSpell(host.player), "the spell was cast");
        assertTrue(host.player.sent.stream().anyMatch(CastReleaseS2CPayload.class::isInstance));

        prepare(RuneDefinitions.PROJECT_A);
        // Binding CAST to a key hands right-click back to the held item; the finally block unbinds
        // it for later tests.
        MoManaKeybinds.CAST.setKey(InputConstants.Type.KEYSYM.getOrCreate(67));
        try {
            use.setDown(true);
            host.tick(1);
            use.setDown(false);
            assertFalse(ChargeSessions.isCharging(host.player), "with the key bound, right-click is the hand's");
            assertInstanceOf(AnnulmentScreen.class, mc().screen);
            mc().setScreen(null);
            MoManaKeybinds.CAST.setDown(true);
            host.tick(1);
            assertTrue(ChargeSessions.isCharging(host.player));
            MoManaKeybinds.CAST.setDown(false);
            host.tick(40);
            assertNull(ServerCastingManager.preparedSpell(host.player));
        } finally {
            MoManaKeybinds.CAST.setKey(InputConstants.UNKNOWN);
        }
    }

    @Test
    void aChannelStaffStreamsItsAimOnlyWhenTheCrosshairMoves() {
        // A channel staff in hand with no prepared spell; holding use opens a charge session aimed
        // at the crosshair.
        host.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.staffOf(SpellSchool.PROJECT)));
        mc().hitResult = new BlockHitResult(new Vec3(0.5, 1.0, 4.0), Direction.UP, BlockPos.ZERO, false);
        mc().options.keyUse.setDown(true);
        host.tick(3);
        ChargeSession session = ChargeSessions.sessionOf(host.player);
        assertEquals(new Vec3(0.5, 1.0, 4.0), session.targetPosition());
        // A 0.3 shift of the target is not streamed, but the later 1.0 shift is.
        mc().hitResult = new BlockHitResult(new Vec3(0.5, 1.0, 4.3), Direction.UP, BlockPos.ZERO, false);
        host.tick(3);
        assertEquals(4.0, session.targetPosition().z, "a small move is not sent");
        mc().hitResult = new BlockHitResult(new Vec3(0.5, 1.0, 5.0), Direction.UP, BlockPos.ZERO, false);
        host.tick(3);
        assertEquals(5.0, session.targetPosition().z);
        mc().options.keyUse.setDown(false);
    }

    @Test
    void bindKeyOpensOnceEveryRuneIsKnownAndBindsThePointedRune() {
        // Binding stays locked while any rune is unknown.
        press(MoManaKeybinds.BIND);
        assertFalse(ClientBindingManager.isBinding(), "locked while runes are unknown");

        host.command("/mo_mana runes unlock @s all");
        host.tick(1);
        press(MoManaKeybinds.BIND);
        assertTrue(ClientBindingManager.isBinding());
        // The first choice sits at the top, so a pick 16 degrees upward chooses it.
        RuneDefinition top = ClientBindingManager.choices().get(0);
        pick(-16.0F);
        assertFalse(ClientBindingManager.isBinding());
        assertTrue(RuneKnowledgeManager.of(host.player).isBound(top));
        assertTrue(ClientRuneKnowledge.isBound(top), "the binding came back to the client");
    }

    @Test
    void composeKeyOnAHoveredSummonGivesItThePointedOrder() {
        // The command casts a condense summon with 30 mana, which spawns a ConjuredEntity.
        host.command("/mo_mana cast condense summon 30");
        host.tick(1);
        ConjuredEntity summon = host.server.overworld().getAllEntities().stream()
                .filter(ConjuredEntity.class::isInstance).map(ConjuredEntity.class::cast).findFirst().orElseThrow();
        // The crosshair is set to the client's copy of the summon, found by the server entity's
        // id.
        mc().hitResult = new EntityHitResult(mc().level.getEntity(summon.getId()));
        // With a summon hovered, the compose key opens order selection instead of a composition.
        press(MoManaKeybinds.COMPOSE);
        assertEquals(ClientOrderManager.Stage.SELECTING_COMMAND, ClientOrderManager.stage());
        // A downward pick chooses the lower command, and the extra tick lets the order reach the
        // server.
        pick(16.0F);
        host.tick(1);
        assertEquals(SummonOrder.HOLD, summon.trackedOrder(), "the lower choice holds");
        assertFalse(ClientOrderManager.isOrdering());
    }
}
