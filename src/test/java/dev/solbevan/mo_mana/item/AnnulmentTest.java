/*
 * Exercises the server handlers for the annul and rebirth payloads by passing them straight to
 * NetworkManager.receiveOnServer for a started player. The results are read as tattoo counts, the
 * counts of the held stacks, catastrophe resistance, and the payloads and messages the player
 * received. Each test gets a fresh host. The helpers use, sent and saw come from TattooItemTest.
 */
package dev.solbevan.mo_mana.item;

import static dev.solbevan.mo_mana.item.TattooItemTest.saw;
import static dev.solbevan.mo_mana.item.TattooItemTest.sent;
import static dev.solbevan.mo_mana.item.TattooItemTest.use;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.architectury.networking.NetworkManager;
import dev.solbevan.mo_mana.mana.ManaManager;
import dev.solbevan.mo_mana.network.AnnulTattooC2SPayload;
import dev.solbevan.mo_mana.network.RebirthC2SPayload;
import dev.solbevan.mo_mana.network.TattooGlowS2CPayload;
import dev.solbevan.mo_mana.network.TattooSyncS2CPayload;

import java.nio.file.Files;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.StandInHost;

/** Job 27: the server side of the Annulment and Rebirth payloads. */
class AnnulmentTest {
    private StandInHost host;
    private ServerPlayer player;

    @BeforeAll
    static void config() throws Exception {
        // Runs once before any host starts, so every test in the class reads its config from the
        // same new temporary directory.
        System.setProperty("mo_mana.configDir", Files.createTempDirectory("mo_mana-annul").toString());
    }

    @BeforeEach
    void start() {
        host = new StandInHost();
        host.start(false);
        player = host.player;
        host.tick(1);
    }

    @AfterEach
    void stop() {
        host.stop();
    }

    /**
     * Clearing player.sent here means later checks see only what the server sent after the stack
     * was placed. The same stack is returned so the test can read its count after the server has
     * used some of it.
     */
    private ItemStack hold(InteractionHand hand, ItemStack stack) {
        player.setItemInHand(hand, stack);
        player.sent.clear();
        return stack;
    }

    @Test
    void annulmentRemovesTheChosenTattooForOneVial() {
        // Read before the ward tattoo is applied. After annulment it must match this value to
        // within 1e-9, so removing the ward fully undoes its effect on resistance.
        double resistance = ManaManager.of(player).getCatastropheResistance();
        use(player, ModItems.TATTOO_OF_WARDS.get(), 1);
        ItemStack vials = hold(InteractionHand.MAIN_HAND, new ItemStack(ModItems.TATTOO_OF_ANNULMENT.get(), 2));

        // The payload carries only the ordinal of the tattoo type. The server removes that type
        // and takes one of the two vials from the main hand.
        NetworkManager.receiveOnServer(player, new AnnulTattooC2SPayload(TattooType.WARDS.ordinal()));

        assertEquals(0, Tattoos.of(player).count(TattooType.WARDS));
        assertEquals(1, vials.getCount());
        assertEquals(resistance, ManaManager.of(player).getCatastropheResistance(), 1e-9);
        // The sync payload's counts are indexed by TattooType ordinal, so the WARDS entry must now
        // read 0.
        assertEquals(0, sent(player, TattooSyncS2CPayload.class).get(0).counts().get(TattooType.WARDS.ordinal()));
        assertTrue(sent(player, TattooGlowS2CPayload.class).contains(new TattooGlowS2CPayload(player.getId(), false)));
        assertTrue(saw(player, "message.mo_mana.annul_taken"));
    }

    @Test
    void annulmentCostsNothingWhenItCannotApply() {
        use(player, ModItems.TATTOO_OF_WARDS.get(), 1);
        ItemStack vials = hold(InteractionHand.MAIN_HAND, new ItemStack(ModItems.TATTOO_OF_ANNULMENT.get(), 2));

        // A type the player does not wear: refused with a message.
        NetworkManager.receiveOnServer(player, new AnnulTattooC2SPayload(TattooType.INSPIRATION.ordinal()));
        // A refused annulment still sends a message, which is why player.sent is cleared before
        // the next checks.
        assertTrue(saw(player, "message.mo_mana.annul_none"));
        // Ordinals outside TattooType are ignored.
        player.sent.clear();
        // -1 and values().length lie just outside the valid range 0 to length-1. Neither may send
        // anything, and across all three refused calls the vial count stays at 2.
        NetworkManager.receiveOnServer(player, new AnnulTattooC2SPayload(-1));
        NetworkManager.receiveOnServer(player, new AnnulTattooC2SPayload(TattooType.values().length));
        assertTrue(player.sent.isEmpty());
        assertEquals(2, vials.getCount());

        // Without the vial in either hand nothing is annulled.
        hold(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // The main hand is now empty and the off hand was never filled, so the ward stays at 1 and
        // nothing at all is sent.
        NetworkManager.receiveOnServer(player, new AnnulTattooC2SPayload(TattooType.WARDS.ordinal()));
        assertEquals(1, Tattoos.of(player).count(TattooType.WARDS));
        assertTrue(player.sent.isEmpty());
    }

    @Test
    void rebirthStripsEveryTattooAndRefusesWhenBare() {
        use(player, ModItems.TATTOO_OF_WARDS.get(), 1);
        use(player, ModItems.TATTOO_OF_INSPIRATION.get(), 1);
        hold(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // The cloths go in the off hand while the main hand is empty, so the handler must find the
        // item in the off hand too.
        ItemStack cloths = hold(InteractionHand.OFF_HAND, new ItemStack(ModItems.TATTOO_OF_REBIRTH.get(), 2));

        NetworkManager.receiveOnServer(player, new RebirthC2SPayload());

        assertEquals(0, Tattoos.of(player).used());
        assertEquals(1, cloths.getCount());
        assertFalse(Tattoos.of(player).glowVisible());
        assertTrue(sent(player, TattooSyncS2CPayload.class).get(0).counts().stream().allMatch(c -> c == 0));
        assertTrue(saw(player, "message.mo_mana.rebirth_taken"));

        player.sent.clear();
        // A second rebirth with no tattoos left is refused. The cloth count stays at 1 and
        // rebirth_none is shown.
        NetworkManager.receiveOnServer(player, new RebirthC2SPayload());
        assertEquals(1, cloths.getCount());
        assertTrue(saw(player, "message.mo_mana.rebirth_none"));
    }
}
