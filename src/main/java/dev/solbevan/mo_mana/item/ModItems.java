/*
 * Declares and registers the mod's items and its creative tab through two deferred registers.
 * Static field initializers and static blocks run top to bottom when the class is first used. Each
 * helper, such as tattoo(), potion() or manaweave(), queues an item supplier in ITEMS and records
 * it in an EnumMap keyed by its enum. The lookup methods read those maps back and resolve the
 * supplier, so they are meant for use after registration. register() adds the tab and submits both
 * registers to the platform, and each item is built later by its own supplier rather than during
 * class initialization.
 */
package dev.solbevan.mo_mana.item;

import dev.architectury.registry.CreativeTabRegistry;
import dev.architectury.registry.registries.DeferredRegister;
import dev.architectury.registry.registries.RegistrySupplier;
import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.entity.ModEntities;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SmithingTemplateItem;
import net.minecraft.world.item.SpawnEggItem;

public final class ModItems {

  private ModItems() {}

  private static final DeferredRegister<Item> ITEMS =
      DeferredRegister.create("mo_mana", Registries.ITEM);
  private static final DeferredRegister<CreativeModeTab> GROUPS =
      DeferredRegister.create("mo_mana", Registries.CREATIVE_MODE_TAB);

  /**
   * The key's location is also the id the tab is registered under in registerItemGroup(), so the
   * key and the registered tab refer to the same entry.
   */
  public static final ResourceKey<CreativeModeTab> GROUP_KEY =
      ResourceKey.create(BuiltInRegistries.CREATIVE_MODE_TAB.key(), MoMana.id("mo_mana"));

  /**
   * Must be declared above the first tattoo() call. Static initializers run in textual order and
   * tattoo() writes into this map, which would still be null otherwise.
   */
  private static final Map<TattooType, RegistrySupplier<Item>> TATTOOS =
      new EnumMap<>(TattooType.class);

  public static final RegistrySupplier<Item> TATTOO_OF_BORROWED_POWER =
      tattoo(TattooType.BORROWED_POWER, Rarity.UNCOMMON);
  public static final RegistrySupplier<Item> TATTOO_OF_ATTUNEMENT =
      tattoo(TattooType.ATTUNEMENT, Rarity.RARE);
  public static final RegistrySupplier<Item> TATTOO_OF_INSPIRATION =
      tattoo(TattooType.INSPIRATION, Rarity.RARE);
  public static final RegistrySupplier<Item> TATTOO_OF_WARDS =
      tattoo(TattooType.WARDS, Rarity.UNCOMMON);

  static {
    // Each spell-power tattoo type gets an item, always RARE, with no named field. The map entry
    // is its only handle, so callers reach it through of(TattooType).
    for (TattooType type : TattooType.values()) {
      if (type.isSpellPower()) {
        tattoo(type, Rarity.RARE);
      }
    }
  }

  /**
   * Null for a type with no entry in TATTOOS; otherwise the registered item.
   */
  public static Item of(TattooType type) {
    RegistrySupplier<Item> item = TATTOOS.get(type);
    return item == null ? null : item.get();
  }

  private static final Map<ManaPotionTier, RegistrySupplier<Item>> POTIONS =
      new EnumMap<>(ManaPotionTier.class);

  private static final Map<SpellSchool, RegistrySupplier<Item>> STAVES =
      new EnumMap<>(SpellSchool.class);

  /**
   * The outer key is the tier and the inner key is the school, so each tier holds one item per
   * school; runegraftOf() looks up the tier first.
   */
  private static final Map<RunegraftTier, Map<SpellSchool, RegistrySupplier<Item>>> RUNEGRAFTS =
      new EnumMap<>(RunegraftTier.class);

  static {

    // One staff per school, with id staff_of_ plus the school's path, stacking to 1. The lambda
    // captures the loop's school, so each supplier builds the staff for its own school.
    for (SpellSchool school : SpellSchool.values()) {
      STAVES.put(
          school,
          ITEMS.register(
              MoMana.id("staff_of_" + school.path()),
              () -> new StaffItem(school, new Item.Properties().stacksTo(1).rarity(Rarity.RARE))));
    }
    for (RunegraftTier tier : RunegraftTier.values()) {
      // A fresh inner map per tier. Ids come from tier.itemId(school), stacks cap at 16 and rarity
      // follows the tier.
      Map<SpellSchool, RegistrySupplier<Item>> bySchool = new EnumMap<>(SpellSchool.class);
      for (SpellSchool school : SpellSchool.values()) {
        bySchool.put(
            school,
            ITEMS.register(
                MoMana.id(tier.itemId(school)),
                () ->
                    new RunegraftItem(
                        school, tier, new Item.Properties().stacksTo(16).rarity(tier.rarity()))));
      }
      RUNEGRAFTS.put(tier, bySchool);
    }
  }

  /**
   * ModEntities.WIZARD.get() sits inside the supplier, so the entity type is resolved only when
   * the item is built, not when this class initializes.
   */
  public static final RegistrySupplier<Item> WIZARD_SPAWN_EGG =
      ITEMS.register(
          MoMana.id("wizard_spawn_egg"),
          () -> new SpawnEggItem(ModEntities.WIZARD.get(), 3812956, 5291775, new Item.Properties()));

  public static Item staffOf(SpellSchool school) {
    RegistrySupplier<Item> item = STAVES.get(school);
    return item == null ? null : item.get();
  }

  /**
   * Null when either the tier or the school has no entry; both levels are checked before get().
   */
  public static Item runegraftOf(SpellSchool school, RunegraftTier tier) {
    Map<SpellSchool, RegistrySupplier<Item>> bySchool = RUNEGRAFTS.get(tier);
    RegistrySupplier<Item> item = bySchool == null ? null : bySchool.get(school);
    return item == null ? null : item.get();
  }

  public static final RegistrySupplier<Item> TATTOO_OF_ANNULMENT =
      ITEMS.register(
          MoMana.id("tattoo_of_annulment"),
          () -> new AnnulmentItem(new Item.Properties().stacksTo(16).rarity(Rarity.RARE)));

  public static final RegistrySupplier<Item> TATTOO_OF_REBIRTH =
      ITEMS.register(
          MoMana.id("tattoo_of_rebirth"),
          () -> new RebirthItem(new Item.Properties().stacksTo(16).rarity(Rarity.EPIC)));

  public static final RegistrySupplier<Item> MANAWEAVE_THREAD =
      ITEMS.register(
          MoMana.id("manaweave_thread"), () -> new Item(new Item.Properties().rarity(Rarity.UNCOMMON)));

  /**
   * Built by starweaversNeedle() through a method reference, so the template is constructed lazily
   * like the other items.
   */
  public static final RegistrySupplier<Item> STARWEAVERS_NEEDLE =
      ITEMS.register(MoMana.id("starweavers_needle"), ModItems::starweaversNeedle);

  /**
   * Declared before the manaweave(type, path) calls below, for the same ordering reason as
   * TATTOOS.
   */
  private static final Map<ArmorItem.Type, RegistrySupplier<Item>> MANAWEAVE =
      new EnumMap<>(ArmorItem.Type.class);

  public static final RegistrySupplier<Item> MANAWEAVE_HOOD =
      manaweave(ArmorItem.Type.HELMET, "manaweave_hood");
  public static final RegistrySupplier<Item> MANAWEAVE_ROBE =
      manaweave(ArmorItem.Type.CHESTPLATE, "manaweave_robe");
  public static final RegistrySupplier<Item> MANAWEAVE_LEGGINGS =
      manaweave(ArmorItem.Type.LEGGINGS, "manaweave_leggings");
  public static final RegistrySupplier<Item> MANAWEAVE_BOOTS =
      manaweave(ArmorItem.Type.BOOTS, "manaweave_boots");

  /**
   * Expects one of the four slot types registered below, since the map entry is dereferenced
   * directly.
   */
  public static Item manaweave(ArmorItem.Type type) {
    return MANAWEAVE.get(type).get();
  }

  /**
   * The fixed order is helmet, chest, legs, boots, and the creative tab lists the pieces in this
   * order.
   */
  public static List<RegistrySupplier<Item>> manaweavePieces() {
    return List.of(MANAWEAVE_HOOD, MANAWEAVE_ROBE, MANAWEAVE_LEGGINGS, MANAWEAVE_BOOTS);
  }

  /**
   * Durability is the slot's vanilla base durability times 15, so a helmet with base 11 gets 165.
   * The supplier is also stored under its slot for manaweave(type).
   */
  private static RegistrySupplier<Item> manaweave(ArmorItem.Type type, String path) {
    RegistrySupplier<Item> item =
        ITEMS.register(
            MoMana.id(path),
            () ->
                new ManaweaveArmorItem(
                    type,
                    new Item.Properties()
                        .durability(type.getDurability(15))
                        .rarity(Rarity.UNCOMMON)));
    MANAWEAVE.put(type, item);
    return item;
  }

  private static SmithingTemplateItem starweaversNeedle() {

    // A single list of the four vanilla empty armor slot icons serves both the base slot and the
    // additions slot, so both slot hints cycle through the same outlines.
    List<ResourceLocation> armorSlots =
        List.of(
            ResourceLocation.withDefaultNamespace("item/empty_armor_slot_helmet"),
            ResourceLocation.withDefaultNamespace("item/empty_armor_slot_chestplate"),
            ResourceLocation.withDefaultNamespace("item/empty_armor_slot_leggings"),
            ResourceLocation.withDefaultNamespace("item/empty_armor_slot_boots"));
    // The arguments, in order, are the applies-to line, the ingredients line, the upgrade
    // description, the base slot description, the additions slot description, and the two
    // empty-slot icon lists.
    return new SmithingTemplateItem(
        Component.translatable("item.mo_mana.starweavers_needle.applies_to")
            .withStyle(ChatFormatting.BLUE),
        Component.translatable("item.mo_mana.starweavers_needle.ingredients")
            .withStyle(ChatFormatting.BLUE),
        Component.translatable("upgrade.mo_mana.manaweave_weaving").withStyle(ChatFormatting.GRAY),
        Component.translatable("item.mo_mana.starweavers_needle.base_slot_description"),
        Component.translatable("item.mo_mana.starweavers_needle.additions_slot_description"),
        armorSlots,
        armorSlots);
  }

  /**
   * Queues a TattooItem stacking to 16 with the given rarity and records it in TATTOOS. A later
   * call for the same type replaces the map entry.
   */
  private static RegistrySupplier<Item> tattoo(TattooType type, Rarity rarity) {
    RegistrySupplier<Item> item =
        ITEMS.register(
            MoMana.id(type.itemId()),
            () -> new TattooItem(type, new Item.Properties().stacksTo(16).rarity(rarity)));
    TATTOOS.put(type, item);
    return item;
  }

  public static final RegistrySupplier<Item> LESSER_POTION_OF_MANA =
      potion(ManaPotionTier.LESSER);
  public static final RegistrySupplier<Item> GREATER_POTION_OF_MANA =
      potion(ManaPotionTier.GREATER);

  public static Item of(ManaPotionTier tier) {
    RegistrySupplier<Item> item = POTIONS.get(tier);
    return item == null ? null : item.get();
  }

  /**
   * Works like tattoo(), except that rarity comes from the tier itself. The supplier is recorded
   * in POTIONS for of(ManaPotionTier).
   */
  private static RegistrySupplier<Item> potion(ManaPotionTier tier) {
    RegistrySupplier<Item> item =
        ITEMS.register(
            MoMana.id(tier.itemId()),
            () -> new ManaPotionItem(tier, new Item.Properties().stacksTo(16).rarity(tier.rarity())));
    POTIONS.put(tier, item);
    return item;
  }

  /**
   * Only queues the tab in GROUPS, so it must run before GROUPS.register() for the tab to be
   * submitted. The icon is built lazily from the attunement tattoo.
   */
  public static void registerItemGroup() {

    GROUPS.register(
        GROUP_KEY.location(),
        () ->
            CreativeTabRegistry.create(
                builder ->
                    builder
                        .title(Component.translatable("itemGroup.mo_mana"))
                        .icon(() -> new ItemStack(TATTOO_OF_ATTUNEMENT.get()))
                        .displayItems(
                            (context, entries) -> {
                              // Fixes the tab order: every tattoo type in enum order, then
                              // annulment and rebirth, staves, runegrafts grouped by school with
                              // the tiers inside, potions, thread, needle and armor pieces. Every
                              // TattooType must have an entry in TATTOOS, because each one is
                              // dereferenced.
                              for (TattooType type : TattooType.values()) {
                                entries.accept(TATTOOS.get(type).get());
                              }
                              entries.accept(TATTOO_OF_ANNULMENT.get());
                              entries.accept(TATTOO_OF_REBIRTH.get());
                              for (SpellSchool school : SpellSchool.values()) {
                                entries.accept(STAVES.get(school).get());
                              }
                              for (SpellSchool school : SpellSchool.values()) {
                                for (RunegraftTier tier : RunegraftTier.values()) {
                                  entries.accept(RUNEGRAFTS.get(tier).get(school).get());
                                }
                              }
                              for (ManaPotionTier tier : ManaPotionTier.values()) {
                                entries.accept(POTIONS.get(tier).get());
                              }
                              entries.accept(MANAWEAVE_THREAD.get());
                              entries.accept(STARWEAVERS_NEEDLE.get());
                              for (RegistrySupplier<Item> piece : manaweavePieces()) {
                                entries.accept(piece.get());
                              }
                            })));
  }

  /**
   * Any call here has already run every static initializer, so all items are queued before
   * ITEMS.register(). The tab is queued by registerItemGroup() before GROUPS.register() submits
   * it.
   */
  public static void register() {
    ModComponents.register();
    ManaweaveArmor.register();
    registerItemGroup();

    // The spawn egg goes into the vanilla spawn eggs tab; the mod's own tab never lists it.
    CreativeTabRegistry.append(CreativeModeTabs.SPAWN_EGGS, WIZARD_SPAWN_EGG);
    ITEMS.register();
    GROUPS.register();
  }
}
