/*
 * Exercises staves and runegrafts on a StandInHost that is started fresh for each test and stopped
 * afterwards, with the config reset to defaults. click() replays an inventory right-click of a
 * runegraft stack onto a staff through overrideOtherStackedOnMe. The cursor is kept in a one-slot
 * array so the test can see what the item leaves there. saw() reads back translation keys sent to
 * the player, and powers() reads a stack's attribute modifiers. The tests cover each school's
 * staff, how grafts are cut, deepened and refused, and the loot pools the loot-table event adds.
 */
package dev.solbevan.mo_mana.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.architectury.event.events.common.LootEvent;
import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.rune.Stroke;
import dev.solbevan.mo_mana.spell.SpellPower;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;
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

/** Job 25: a staff per school, runegrafts cut into staves by a click, staff and runegraft loot. */
class StaffItemTest {
    private StandInHost host;
    private ServerPlayer player;
    /**
     * This is a one-element array so the anonymous SlotAccess in click can replace the cursor
     * stack and the test can still read the result after the call.
     */
    private final ItemStack[] cursor = new ItemStack[1];

    @BeforeAll
    static void configDir() throws Exception {
        // Set once per class, before any host starts, so every test in this class shares one new
        // config directory.
        System.setProperty("mo_mana.configDir", Files.createTempDirectory("mo_mana-staffitem").toString());
    }

    @BeforeEach
    void start() {
        host = new StandInHost();
        host.start(false);
        player = host.player;
        // One tick lets the start-up traffic go out, and clearing it afterwards means saw() only
        // finds messages caused by the test itself.
        host.tick(1);
        player.sent.clear();
    }

    @AfterEach
    void stop() {
        host.stop();
        // Resetting the config keeps a setting changed by one test from leaking into the next.
        MoManaConfig.resetToDefaults();
    }

    /** A right click with {@code count} gems of the graft on the cursor onto the staff, as the inventory screen does. */
    private boolean click(ItemStack staff, RunegraftTier tier, SpellSchool school, int count) {
        cursor[0] = new ItemStack(ModItems.runegraftOf(school, tier), count);
        SlotAccess access = new SlotAccess() {
            public ItemStack get() { return cursor[0]; }
            public boolean set(ItemStack stack) { cursor[0] = stack; return true; }
        };
        // ClickAction.SECONDARY is the right-click. A true result means the staff handled the
        // click itself, whether it accepted the graft or refused it.
        return staff.getItem().overrideOtherStackedOnMe(staff, cursor[0], new Slot(), ClickAction.SECONDARY, player, access);
    }

    private boolean saw(String key) {
        // Only the translation key is compared, so any arguments in the message are ignored.
        return player.sent.stream().anyMatch(m -> m instanceof Component c
                && c.getContents() instanceof TranslatableContents t && t.getKey().equals(key));
    }

    /** Modifier amounts on the stack by attribute path, e.g. {@code ignite_power -> [0.25, 0.1]}. */
    private static Map<String, List<Double>> powers(ItemStack stack) {
        ItemAttributeModifiers modifiers = stack.get(DataComponents.ATTRIBUTE_MODIFIERS);
        // Collectors.toList keeps the modifiers in stack order, so a staff with a graft gives for
        // example ignite_power -> [0.25] and project_power -> [0.1].
        return modifiers.modifiers().stream().collect(Collectors.groupingBy(
                e -> e.attribute().unwrapKey().orElseThrow().location().getPath(),
                Collectors.mapping(e -> e.modifier().amount(), Collectors.toList())));
    }

    @Test
    void everySchoolHasAStaffCastingItsStrokeBAndGrantingItsPowerWhileCarried() {
        List<ItemStack> stacks = new ArrayList<>();
        for (SpellSchool school : SpellSchool.values()) {
            StaffItem staff = (StaffItem) ModItems.staffOf(school);
            assertEquals(school, staff.school());
            assertEquals(Stroke.B, staff.castRune().stroke());
            assertEquals(school.rune().manipulation(), staff.castRune().manipulation());
            ItemStack stack = new ItemStack(staff);
            player.getInventory().add(stack);
            stacks.add(stack);
        }
        host.tick(1);
        for (int i = 0; i < stacks.size(); i++) {
            // Each staff carries a single modifier named after its school's path. For example, the
            // ignite staff gives ignite_power -> [0.25].
            assertEquals(Map.of(SpellSchool.values()[i].path() + "_power", List.of(0.25)), powers(stacks.get(i)));
        }
        // Only the staff in the main hand lends its power to the spells its holder casts.
        host.tick(1);
        // The staves were added in order, so the first school's staff sits in the selected hotbar
        // slot and scales its school by 1 + 0.25 = 1.25. The second staff is only carried, so its
        // school stays at 1.0.
        assertEquals(1.25, SpellPower.scale(player, SpellSchool.values()[0].rune().manipulation()), 1e-9);
        assertEquals(1.0, SpellPower.scale(player, SpellSchool.values()[1].rune().manipulation()), 1e-9);
    }

    @Test
    void runegraftIsCutThenDeepenedByAClick() {
        ItemStack staff = new ItemStack(ModItems.staffOf(SpellSchool.IGNITE));
        // Two gems are on the cursor and one is used, so one is left, as the next lines check.
        assertTrue(click(staff, RunegraftTier.LESSER, SpellSchool.PROJECT, 2));
        assertEquals(List.of(new Runegraft(SpellSchool.PROJECT, RunegraftTier.LESSER)), StaffItem.graftsOn(staff));
        assertEquals(1, cursor[0].getCount());
        // The staff's own 0.25 for its school stays, and the lesser graft adds 0.1 for its own
        // school.
        assertEquals(Map.of("ignite_power", List.of(0.25), "project_power", List.of(0.1)), powers(staff));
        assertTrue(saw("message.mo_mana.runegraft_cut"));

        // A greater graft of a school already grafted replaces the lesser one rather than taking a
        // second slot, and raises project_power from 0.1 to 0.2.
        assertTrue(click(staff, RunegraftTier.GREATER, SpellSchool.PROJECT, 1));
        assertEquals(List.of(new Runegraft(SpellSchool.PROJECT, RunegraftTier.GREATER)), StaffItem.graftsOn(staff));
        assertTrue(cursor[0].isEmpty());
        assertEquals(List.of(0.2), powers(staff).get("project_power"));
        assertTrue(saw("message.mo_mana.runegraft_deepened"));
    }

    @Test
    void runegraftRefusedWhenItsSchoolIsAsDeepOrTheSlotsAreFull() {
        ItemStack staff = new ItemStack(ModItems.staffOf(SpellSchool.EXTRACT));
        // This cuts a greater ignite graft first, so the lesser ignite graft below is no deeper
        // than the one already there.
        click(staff, RunegraftTier.GREATER, SpellSchool.IGNITE, 1);
        // A refused graft still counts as handled, so the click returns true while the gem stays
        // on the cursor.
        assertTrue(click(staff, RunegraftTier.LESSER, SpellSchool.IGNITE, 1));
        assertEquals(1, cursor[0].getCount());
        assertTrue(saw("message.mo_mana.runegraft_occupied"));

        // Together with the greater ignite graft, these two fill three slots, and a fourth school
        // is then refused even at the exalted tier.
        click(staff, RunegraftTier.LESSER, SpellSchool.LIQUEFY, 1);
        click(staff, RunegraftTier.LESSER, SpellSchool.CONDENSE, 1);
        assertTrue(click(staff, RunegraftTier.EXALTED, SpellSchool.MOBILIZE, 1));
        assertEquals(1, cursor[0].getCount());
        assertEquals(3, StaffItem.graftsOn(staff).size());
        assertTrue(saw("message.mo_mana.runegraft_full"));

        // Any other click is left to vanilla.
        ItemStack gem = new ItemStack(ModItems.runegraftOf(SpellSchool.PROJECT, RunegraftTier.LESSER));
        // A left click (PRIMARY) returns false, so vanilla stacking goes ahead. SlotAccess.NULL is
        // passed because no cursor is read.
        assertFalse(staff.getItem().overrideOtherStackedOnMe(staff, gem, new Slot(), ClickAction.PRIMARY, player, SlotAccess.NULL));
    }

    @Test
    void builtinChestsGetStaffAndRunegraftPools() {
        Map<Class<?>, LootPool> staves = pools(BuiltInLootTables.ANCIENT_CITY, true);
        LootPool staffPool = staves.get(StaffItem.class);
        // The staff pool holds one entry per school.
        assertEquals(SpellSchool.values().length, staffPool.entries().size());
        assertEquals(new LootItemRandomChanceCondition(0.1f), staffPool.conditions().get(0));
        LootPool graftPool = staves.get(RunegraftItem.class);
        assertEquals(new LootItemRandomChanceCondition(0.25f), graftPool.conditions().get(0));
        // Weights are keyed by item id, so duplicate entries would collapse and shrink the count
        // below.
        Map<ResourceLocation, Integer> weights = new java.util.HashMap<>();
        for (LootItem entry : graftPool.entries()) {
            weights.put(net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(entry.item()), entry.weight());
        }
        assertEquals(21, weights.size());
        // A lesser graft weighs 6 against 1 for an exalted one, so within this pool it is drawn
        // six times as often.
        assertEquals(6, weights.get(MoMana.id("lesser_ignite_runegraft")));
        assertEquals(1, weights.get(MoMana.id("exalted_project_runegraft")));

        // Staves only in the deepest structures; a data-pack replacement keeps its own contents.
        assertFalse(pools(BuiltInLootTables.SIMPLE_DUNGEON, true).containsKey(StaffItem.class));
        assertTrue(pools(BuiltInLootTables.SIMPLE_DUNGEON, true).containsKey(RunegraftItem.class));
        // With builtin false, the table counts as a data-pack replacement and gets no pools at
        // all.
        assertTrue(pools(BuiltInLootTables.ANCIENT_CITY, false).isEmpty());
    }

    /** The pools the loot event adds to a table, keyed by the item class of their first entry. */
    private static Map<Class<?>, LootPool> pools(ResourceKey<LootTable> table, boolean builtin) {
        List<LootPool> pools = new ArrayList<>();
        LootEvent.MODIFY_LOOT_TABLE.invoker().modifyLootTable(table, pools::add, builtin);
        // Pools are told apart by the class of their first entry's item. If two pools share a
        // class, the merge function keeps the first one.
        return pools.stream().collect(Collectors.toMap(p -> p.entries().get(0).item().getClass(), p -> p, (a, b) -> a));
    }
}
