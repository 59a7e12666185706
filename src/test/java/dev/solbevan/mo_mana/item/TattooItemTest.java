/*
 * Runs tattoo items on a StandInHost that is started, ticked once and cleared before each test,
 * and stopped after it. use() puts a stack in the main hand and calls the item's use, as a right
 * click would. saw() and sent() search the messages recorded in player.sent for a translation key
 * or for payloads of one class. The tests cover applying a tattoo within capacity with its sync
 * and glow payloads, refusals for lack of room or past a type's maximum, and tattoos kept over a
 * respawn. They also cover glow reaching other players and late joiners, the dungeon loot pool,
 * and cleric and wandering-trader offers.
 */
package dev.solbevan.mo_mana.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;

import dev.architectury.event.events.common.LootEvent;
import dev.architectury.registry.level.entity.trade.TradeRegistry;
import dev.solbevan.mo_mana.mana.ManaManager;
import dev.solbevan.mo_mana.network.TattooGlowS2CPayload;
import dev.solbevan.mo_mana.network.TattooSyncS2CPayload;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.StandInHost;

/** Job 26: tattoos applied within capacity, synced and glowing; loot and trades. */
class TattooItemTest {
    private StandInHost host;

    @BeforeAll
    static void config() throws Exception {
        System.setProperty("mo_mana.configDir", Files.createTempDirectory("mo_mana-tattoo").toString());
    }

    @BeforeEach
    void start() {
        host = new StandInHost();
        host.start(false);
        // The first tick's traffic is cleared so later searches only see what the test causes.
        host.tick(1);
        host.player.sent.clear();
    }

    @AfterEach
    void stop() {
        host.stop();
    }

    /** The player uses the held tattoo item, as a right click does. */
    static InteractionResult use(ServerPlayer player, Item item, int count) {
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item, count));
        // The stack in the hand is replaced each time, so every call starts from exactly count
        // items.
        return item.use(player.level(), player, InteractionHand.MAIN_HAND).getResult();
    }

    static boolean saw(ServerPlayer player, String key) {
        return player.sent.stream().anyMatch(m -> m instanceof Component c
                && c.getContents() instanceof TranslatableContents t && t.getKey().equals(key));
    }

    static <T> List<T> sent(ServerPlayer player, Class<T> type) {
        // Send order is kept, so get(0) is the first payload of that type after the last clear.
        return player.sent.stream().filter(type::isInstance).map(type::cast).toList();
    }

    @Test
    void tattooWithinCapacityIsAppliedSyncedAndGlows() {
        ServerPlayer player = host.player;
        // The baseline is read first so the check below holds whatever the starting resistance is.
        double resistance = ManaManager.of(player).getCatastropheResistance();

        // A single item is used, so a successful application empties the hand.
        assertEquals(InteractionResult.CONSUME, use(player, ModItems.TATTOO_OF_WARDS.get(), 1));

        assertTrue(player.getMainHandItem().isEmpty());
        assertEquals(1, Tattoos.of(player).count(TattooType.WARDS));
        // One Tattoo of Wards adds 0.1 to catastrophe resistance.
        assertEquals(resistance + 0.1, ManaManager.of(player).getCatastropheResistance(), 1e-9);
        TattooSyncS2CPayload sync = sent(player, TattooSyncS2CPayload.class).get(0);
        // Counts are indexed by the TattooType ordinal.
        assertEquals(1, sync.counts().get(TattooType.WARDS.ordinal()));
        assertEquals(2, sync.capacity());
        // The glow payload names the tattooed player's entity id with the flag true.
        assertTrue(sent(player, TattooGlowS2CPayload.class).contains(new TattooGlowS2CPayload(player.getId(), true)));
        assertTrue(saw(player, "message.mo_mana.tattoo_applied"));
    }

    @Test
    void tattooRefusedWithoutRoomOrPastItsMaximum() {
        ServerPlayer player = host.player;
        Item borrowed = ModItems.TATTOO_OF_BORROWED_POWER.get();
        // Two uses fill the capacity of 2.
        use(player, borrowed, 1);
        use(player, borrowed, 1);
        // Capacity 2 (one known family) is full.
        assertEquals(InteractionResult.FAIL, use(player, borrowed, 1));
        // A refused use leaves the single item in the hand.
        assertEquals(1, player.getMainHandItem().getCount());
        assertTrue(saw(player, "message.mo_mana.tattoo_no_room"));

        // Knowing every family earns more room; Borrowed Power still stops at 4 (4 x 0.25 = 1.0).
        host.command("/mo_mana runes unlock @s all");
        assertTrue(Tattoos.of(player).capacity() > 5);
        use(player, borrowed, 1);
        use(player, borrowed, 1);
        // The two earlier tattoos plus these two make 4.
        assertEquals(4, Tattoos.of(player).count(TattooType.BORROWED_POWER));
        // Room is still left here (capacity above 5, 4 used), so the refusal comes from the type's
        // maximum and sends tattoo_maxed rather than tattoo_no_room.
        assertEquals(InteractionResult.FAIL, use(player, borrowed, 1));
        assertEquals(4, Tattoos.of(player).count(TattooType.BORROWED_POWER));
        assertTrue(saw(player, "message.mo_mana.tattoo_maxed"));
    }

    @Test
    void respawnedPlayerKeepsTattooBonusAndIsResynced() {
        use(host.player, ModItems.TATTOO_OF_WARDS.get(), 1);
        double resistance = ManaManager.of(host.player).getCatastropheResistance();

        // Respawning after death (keepAll false, KILLED) yields a new ServerPlayer object, and the
        // remaining checks read that object.
        ServerPlayer fresh = host.server.getPlayerList().respawn(host.player, false, Entity.RemovalReason.KILLED);
        // The tick lets the resync reach the new player.
        host.tick(1);

        // The value was read after the tattoo was applied, so equality means the bonus survived
        // the respawn.
        assertEquals(resistance, ManaManager.of(fresh).getCatastropheResistance(), 1e-9);
        assertEquals(1, sent(fresh, TattooSyncS2CPayload.class).get(0).counts().get(TattooType.WARDS.ordinal()));
    }

    @Test
    void glowReachesOtherPlayersAndLateJoiners() {
        use(host.player, ModItems.TATTOO_OF_WARDS.get(), 1);
        // The random UUID keeps this player distinct from the host's own player.
        ServerPlayer other = new ServerPlayer(host.server, host.server.overworld(), new GameProfile(UUID.randomUUID(), "Other"));
        // The joining player must be told on arrival about a glow that started before it joined.
        host.server.getPlayerList().placeNewPlayer(other);
        assertTrue(sent(other, TattooGlowS2CPayload.class).contains(new TattooGlowS2CPayload(host.player.getId(), true)));

        use(other, ModItems.TATTOO_OF_WARDS.get(), 1);
        // Here the direction is reversed: the existing player is told when the newcomer gets a
        // tattoo.
        assertTrue(sent(host.player, TattooGlowS2CPayload.class).contains(new TattooGlowS2CPayload(other.getId(), true)));
    }

    @Test
    void builtinChestTablesGetATattooPool() {
        List<LootPool> pools = new ArrayList<>();
        LootEvent.MODIFY_LOOT_TABLE.invoker().modifyLootTable(BuiltInLootTables.SIMPLE_DUNGEON, pools::add, true);
        LootPool tattoos = pools.stream()
                .filter(p -> p.entries().get(0).item() instanceof TattooItem).findFirst().orElseThrow();
        Set<Item> items = new HashSet<>();
        for (LootItem entry : tattoos.entries()) items.add(entry.item());
        for (TattooType type : TattooType.values()) assertTrue(items.contains(ModItems.of(type)), type.name());
        // A 0.2 random-chance condition gates the whole pool.
        assertEquals(new LootItemRandomChanceCondition(0.2f), tattoos.conditions().get(0));
        List<ItemStack> rolled = new ArrayList<>();
        // A fixed seed makes the 50 rolls repeatable. At a chance of 0.2 they should produce about
        // ten tattoos, so an empty result would mean the pool never yields.
        RandomSource random = RandomSource.create(1);
        for (int i = 0; i < 50; i++) tattoos.addRandomItems(rolled::add, random);
        assertFalse(rolled.isEmpty());
        assertTrue(rolled.stream().allMatch(s -> s.getItem() instanceof TattooItem));

        // A data pack's replacement, and tables not on the list, keep their own contents.
        for (ResourceKey<LootTable> key : List.of(BuiltInLootTables.SIMPLE_DUNGEON, BuiltInLootTables.END_CITY_TREASURE)) {
            List<LootPool> other = new ArrayList<>();
            // SIMPLE_DUNGEON is passed with builtin false, as a data-pack replacement.
            // END_CITY_TREASURE is passed with builtin true, as a built-in table not on the list.
            LootEvent.MODIFY_LOOT_TABLE.invoker().modifyLootTable(key, other::add, key != BuiltInLootTables.SIMPLE_DUNGEON);
            assertTrue(other.stream().noneMatch(p -> p.entries().get(0).item() instanceof TattooItem), key.toString());
        }
    }

    @Test
    void clericsAndWanderingTradersSellTattoos() {
        // A fixed seed keeps the offers repeatable.
        RandomSource random = RandomSource.create(7);
        // The first level-3 cleric listing sells a tattoo for 16 emeralds.
        MerchantOffer tattoo = offer(TradeRegistry.villagerTrades(VillagerProfession.CLERIC, 3).get(0), random);
        assertInstanceOf(TattooItem.class, tattoo.getResult().getItem());
        assertEquals(Items.EMERALD, tattoo.getItemCostA().item());
        assertEquals(16, tattoo.getItemCostA().count());

        // At level 5 the first two listings are fixed: annulment, then rebirth.
        List<VillagerTrades.ItemListing> master = TradeRegistry.villagerTrades(VillagerProfession.CLERIC, 5);
        assertEquals(ModItems.TATTOO_OF_ANNULMENT.get(), offer(master.get(0), random).getResult().getItem());
        assertEquals(ModItems.TATTOO_OF_REBIRTH.get(), offer(master.get(1), random).getResult().getItem());

        MerchantOffer wandering = offer(TradeRegistry.wanderingTrades(true).get(0), random);
        assertInstanceOf(TattooItem.class, wandering.getResult().getItem());
        assertEquals(20, wandering.getItemCostA().count());
    }

    private MerchantOffer offer(VillagerTrades.ItemListing listing, RandomSource random) {
        // The host's player is passed as the trading entity.
        return listing.getOffer(host.player, random);
    }
}
