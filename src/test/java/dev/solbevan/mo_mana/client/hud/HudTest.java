/*
 * Drives the mana HUD, the cast-circle flash, the screen shatter and the HUD editor on a running
 * client, and measures each layer by the vertices it adds to a shared counter. draws takes a
 * snapshot of BufferBuilder.drawn, renders one layer into a new GuiGraphics and returns the
 * difference, so zero means the layer drew nothing that frame. Server sends and host ticks change
 * what the client holds between measurements, so each assertion depends on the calls made before
 * it in the same test.
 */
package dev.solbevan.mo_mana.client.hud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;

import dev.solbevan.mo_mana.casting.CastStage;
import dev.solbevan.mo_mana.casting.CastingPose;
import dev.solbevan.mo_mana.client.ClientTest;
import dev.solbevan.mo_mana.client.MoManaKeybinds;
import dev.solbevan.mo_mana.manipulation.ManipulationTier;
import dev.solbevan.mo_mana.network.MoManaNetworking;
import dev.solbevan.mo_mana.rune.RuneDefinitions;

import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;

import org.junit.jupiter.api.Test;

/** Job 32: the HUD layers and the HUD editor. */
class HudTest extends ClientTest {

    /** The vertices one HUD layer draws. */
    private static long draws(Consumer<GuiGraphics> layer) {
        // The counter adds up over the whole run, so only the difference from this snapshot
        // belongs to the layer.
        long before = BufferBuilder.drawn;
        // Each measurement renders into its own new 256-byte buffer.
        layer.accept(new GuiGraphics(mc(), MultiBufferSource.immediate(new ByteBufferBuilder(256))));
        return BufferBuilder.drawn - before;
    }

    @Test
    void manaHudShowsThePoolAndTheHeldSpellAndTheCastFlashPlaysOut() {
        // This is the baseline with only the bar and no spell prepared, so the emblem check below
        // needs strictly more vertices than this.
        long pool = draws(ManaHudOverlay::render);
        assertTrue(pool > 0, "the mana bar is drawn once the pool is synced");
        prepare(RuneDefinitions.PROJECT_A);
        assertTrue(draws(ManaHudOverlay::render) > pool, "the held spell's emblem joins it");

        // The flash is sent from the server side with an idle pose for the tier II Project A
        // spell, which gives the client something to play.
        MoManaNetworking.sendCastCircleFlash(host.player,
                new CastingPose(CastStage.IDLE, true, RuneDefinitions.PROJECT_A.id(), ManipulationTier.II, 7L));
        assertTrue(draws(g -> CastCircleFlash.render(g, 0.0F)) > 0);
        // Twelve ticks run the flash out, and a partial tick of 0 keeps both frames at the same
        // time within a tick.
        host.tick(12);
        assertEquals(0, draws(g -> CastCircleFlash.render(g, 0.0F)), "over after twelve ticks");
    }

    @Test
    void aCatastropheShattersTheScreenForAWhile() throws InterruptedException {
        // No catastrophe has happened yet, so nothing cracks.
        assertEquals(0, draws(ScreenShatter::render));
        MoManaNetworking.sendCatastrophe(host.player, 5.0F);
        assertTrue(draws(ScreenShatter::render) > 0, "the glass cracks");
        // Only real time passes here and the host is never ticked, so the phases follow the clock:
        // the shards still show at 0.8 s and are gone by 2.3 s.
        Thread.sleep(800L);
        assertTrue(draws(ScreenShatter::render) > 0, "the shards fall");
        Thread.sleep(1_500L);
        assertEquals(0, draws(ScreenShatter::render));
    }

    @Test
    void hudEditorKeyOpensTheEditorWhichMovesScalesAndSavesTheLayout() {
        press(MoManaKeybinds.HUD_EDITOR);
        ManaHudEditorScreen editor = assertInstanceOf(ManaHudEditorScreen.class, mc().screen);
        ManaHudConfig layout = ManaHudConfig.get();
        float x = layout.x;
        // The drag moves right by a tenth of the screen width and up by twice its height. x is
        // stored as a fraction of the width, so it grows by exactly 0.1, while y stops at 0
        // instead of leaving the screen.
        editor.mouseDragged(0, 0, 0, editor.width * 0.1, -editor.height * 2.0);
        // A scroll of 100 far overshoots, and the scale stops at its bound of 3.
        editor.mouseScrolled(0, 0, 0, 100);
        assertEquals(x + 0.1F, layout.x, 1.0E-4F);
        assertEquals(0.0F, layout.y, "kept on the screen");
        assertEquals(3.0F, layout.scale, "the largest scale");

        editor.onClose();
        assertNull(mc().screen);
        // The in-memory scale is changed before load, so the 3.0 read back must come from the file
        // that closing wrote.
        layout.scale = 1.0F;
        ManaHudConfig.load();
        assertEquals(3.0F, ManaHudConfig.get().scale, "closing saved the layout");
    }
}
