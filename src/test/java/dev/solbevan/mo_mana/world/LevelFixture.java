/*
 * A base class for level tests. Before each test it starts a new StandInHost, takes its overworld
 * and lays the stone floor; after each test it stops the host. A fresh temporary config directory
 * is set once per test class through a system property, before any host starts. Subclasses use the
 * protected host and level, and helpers that place armour stands and read what was sent to the
 * player.
 */
package dev.solbevan.mo_mana.world;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;

import standin.StandInHost;

/** A started server whose player stands on a stone floor (y 0, 25 x 25 blocks) at (0.5, 1, 0.5), looking +z. */
public abstract class LevelFixture {
    protected StandInHost host;
    protected ServerLevel level;

    @BeforeAll
    static void config() throws Exception {
        // This runs once per test class, before any start(), so every class gets its own new
        // temporary directory.
        System.setProperty("mo_mana.configDir", Files.createTempDirectory("mo_mana").toString());
    }

    @BeforeEach
    void start() {
        host = new StandInHost();
        host.start(false);
        level = host.server.overworld();
        // The floor covers x and z from -12 to 12 at y 0, 625 blocks. Tests that build above it
        // use the same range.
        for (int x = -12; x <= 12; x++) {
            for (int z = -12; z <= 12; z++) {
                level.setBlockAndUpdate(new BlockPos(x, 0, z), Blocks.STONE.defaultBlockState());
            }
        }
    }

    @AfterEach
    void stop() {
        // host stays null if the StandInHost constructor threw, since JUnit makes a new test
        // instance for each test.
        if (host != null) {
            host.stop();
        }
    }

    /** An armour stand standing on the floor at x, z. */
    protected ArmorStand stand(double x, double z) {
        ArmorStand stand = new ArmorStand(EntityType.ARMOR_STAND, level);
        // y 1.0 is the top face of the floor. Yaw and pitch are both zero.
        stand.moveTo(x, 1.0, z, 0.0F, 0.0F);
        level.addFreshEntity(stand);
        return stand;
    }

    /** Whether the player was sent a text with this translation key. */
    protected boolean told(String key) {
        // This matches only translatable components; a literal text with the same words does not
        // count.
        return host.player.sent.stream().anyMatch(o -> o instanceof Component c
                && c.getContents() instanceof TranslatableContents t && t.getKey().equals(key));
    }

    protected <T> List<T> sent(Class<T> type) {
        // The list keeps the order in which things were sent. Stream.toList makes it unmodifiable.
        return host.player.sent.stream().filter(type::isInstance).map(type::cast).toList();
    }
}
