package dev.solbevan.mo_mana.client;

import com.mojang.blaze3d.vertex.BufferBuilder;

import dev.solbevan.mo_mana.rune.RuneDefinition;

import java.nio.file.Files;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;

import standin.StandInHost;

/** A physical client in single player: each test joins a fresh world and leaves it. */
public abstract class ClientTest {
    protected StandInHost host;

    @BeforeAll
    static void configDir() throws Exception {
        System.setProperty("mo_mana.configDir", Files.createTempDirectory("mo_mana").toString());
    }

    @BeforeEach
    void join() {
        // The stand-in client picks nothing under the crosshair itself; tests set it, and the buttons.
        mc().hitResult = null;
        mc().options.keyUse.setDown(false);
        host = new StandInHost();
        host.start(true);
        host.tick(1);
    }

    @AfterEach
    void leave() {
        host.stop();
    }

    protected static Minecraft mc() {
        return Minecraft.getInstance();
    }

    protected static LocalPlayer me() {
        return Minecraft.getInstance().player;
    }

    /** A press and release between two ticks, then the tick that reads it. */
    protected void press(KeyMapping key) {
        key.setDown(true);
        key.setDown(false);
        host.tick(1);
    }

    /** Prepares a stroke rune as the casting overlay does once its glyph is recognised. */
    protected void prepare(RuneDefinition rune) {
        ClientCastingManager.beginComposition();
        ClientCastingManager.selectRune(rune);
        host.tick(1);
    }

    /** The vertices drawn over n ticks with their frames. */
    protected long drawn(int n) {
        long before = BufferBuilder.drawn;
        host.tick(n);
        return BufferBuilder.drawn - before;
    }
}
