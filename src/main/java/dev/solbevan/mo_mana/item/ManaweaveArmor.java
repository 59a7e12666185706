package dev.solbevan.mo_mana.item;

import dev.architectury.registry.registries.DeferredRegister;
import dev.architectury.registry.registries.RegistrySupplier;
import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.compat.ManaCompat;
import dev.solbevan.mo_mana.compat.RpgManaAttributes;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.mana.ManaAttributes;

import java.util.EnumMap;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Equipable;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.crafting.Ingredient;

import org.jetbrains.annotations.Nullable;

/**
 * Manaweave Armor logic: the armor material, which armor can be woven into a piece, the stats a
 * weave takes from its donor, and the dyed-texture override.
 */
public final class ManaweaveArmor {
    private ManaweaveArmor() {}

    /**
     * The max-mana bonus per woven Manaweave piece, applied as ADD_MULTIPLIED_BASE.
     */
    public static final double MAX_MANA_BONUS = 0.25;

    /** The mana-regen bonus per woven piece, applied as ADD_MULTIPLIED_BASE. */
    public static final double MANA_REGEN_BONUS = 0.25;

    private static final DeferredRegister<ArmorMaterial> MATERIALS = DeferredRegister.create("mo_mana", Registries.ARMOR_MATERIAL);
    /** The Manaweave armor material: low defense, no toughness, repaired with Manaweave thread. */
    public static final RegistrySupplier<ArmorMaterial> MATERIAL = MATERIALS.register(MoMana.id("manaweave"), () -> new ArmorMaterial(
            Util.make(new EnumMap<>(ArmorItem.Type.class), defense -> {
                // A full four-piece set gives 1 + 2 + 1 + 1 = 5 armor. BODY covers the body-armor
                // slot.
                defense.put(ArmorItem.Type.HELMET, 1);
                defense.put(ArmorItem.Type.CHESTPLATE, 2);
                defense.put(ArmorItem.Type.LEGGINGS, 1);
                defense.put(ArmorItem.Type.BOOTS, 1);
                defense.put(ArmorItem.Type.BODY, 2);
            }),
            25,
            SoundEvents.ARMOR_EQUIP_LEATHER,
            () -> Ingredient.of(ModItems.MANAWEAVE_THREAD.get()),
            // A single dyeable layer.
            List.of(new ArmorMaterial.Layer(MoMana.id("manaweave"), "", true)),
            0.0f,
            0.0f
    ));

    /** Registers the deferred armor material register. */
    public static void register() { MATERIALS.register(); }

    /**
     * The attribute modifiers for a piece: its armor and toughness (the donor's when woven, the
     * material's otherwise) and, when {@code withMana} is set, the {@value #MAX_MANA_BONUS} /
     * {@value #MANA_REGEN_BONUS} mana buffs. Empty when the mana attributes are unavailable.
     */
    public static ItemAttributeModifiers component(ArmorItem.Type type, @Nullable WovenArmor woven, boolean withMana) {
        // With deferred mana compat and retargeting enabled, the buffs go onto the compat mod's
        // attributes instead of this mod's own.
        boolean vanilla = !ManaCompat.deferred() || !MoManaConfig.get().compat.retargetArmorAttributes;
        // Either holder may be null when its attribute is unavailable. That only matters when the
        // mana buffs are wanted.
        Holder<Attribute> maxMana = vanilla ? ManaAttributes.maxMana() : RpgManaAttributes.mana();
        Holder<Attribute> manaReg = vanilla ? ManaAttributes.manaRegen() : RpgManaAttributes.manaRegen();
        // Without its mana attributes the whole component is dropped, armor included. Callers
        // treat an empty result as "leave as is".
        if (withMana && (maxMana == null || manaReg == null)) return ItemAttributeModifiers.EMPTY;
        EquipmentSlotGroup slot = EquipmentSlotGroup.bySlot(type.getSlot());
        // A woven piece uses the donor's defense; an unwoven one the material's own.
        double armor = woven != null ? woven.armor() : MATERIAL.get().getDefense(type);
        double toughness = woven != null ? woven.toughness() : MATERIAL.get().toughness();
        // This gives, for example, minecraft:armor.chestplate. Armor and toughness share it, which
        // works because they are different attributes.
        ResourceLocation defenseId = ResourceLocation.withDefaultNamespace("armor." + type.getName());

        ItemAttributeModifiers.Builder builder = ItemAttributeModifiers.builder()
                .add(Attributes.ARMOR, new AttributeModifier(defenseId, armor, AttributeModifier.Operation.ADD_VALUE), slot);
        // Manaweave's own toughness is 0, so an unwoven piece gets no toughness modifier at all.
        if (toughness > 0.0) {
            builder.add(Attributes.ARMOR_TOUGHNESS, new AttributeModifier(defenseId, toughness, AttributeModifier.Operation.ADD_VALUE), slot);
        }
        if (withMana) {
            ResourceLocation modifierId = MoMana.id("manaweave." + type.getName());
            // ADD_MULTIPLIED_BASE: a percentage of the wearer's base mana stat.
            builder.add(maxMana, new AttributeModifier(modifierId, MAX_MANA_BONUS, AttributeModifier.Operation.ADD_MULTIPLIED_BASE), slot);
            builder.add(manaReg, new AttributeModifier(modifierId, MANA_REGEN_BONUS, AttributeModifier.Operation.ADD_MULTIPLIED_BASE), slot);
        }
        return builder.build();
    }

    // ===== The donor's stats, read off what it actually gives ===========================================

    /**
     * The slot {@code stack} wears as, or {@code null} if it is not armor at all.
     */
    @Nullable
    public static EquipmentSlot armorSlot(ItemStack stack) {
        Equipable equipable = Equipable.get(stack);
        if (equipable == null) return null;
        EquipmentSlot slot = equipable.getEquipmentSlot();
        return slot.isArmor() ? slot : null;
    }

    /** Whether this piece can feed a weave - armor with some armor or toughness, and not Manaweave itself. */
    public static boolean isDonor(ItemStack stack) {
        // Manaweave is excluded so a woven piece can never feed another weave.
        if (stack.isEmpty() || stack.getItem() instanceof ManaweaveArmorItem) return false;
        EquipmentSlot slot = armorSlot(stack);
        if (slot == null) return false;
        WovenArmor stats = donorStats(stack, slot);
        // A piece whose flat armor and toughness are both 0 has nothing to pass on.
        return stats.armor() > 0.0 || stats.toughness() > 0.0;
    }

    /**
     * The armor and toughness {@code donor} gives when worn in {@code slot}, summed from its
     * modifiers, together with the donor's item id.
     *
     * <p>Only ADD_VALUE modifiers are counted; multiplicative ones are left out.
     */
    public static WovenArmor donorStats(ItemStack donor, EquipmentSlot slot) {
        // Index 0 is armor and index 1 is toughness. An array is used because the lambda cannot
        // assign locals. For example, diamond chestplate modifiers in the chest slot sum to 8 and
        // 2.
        double[] totals = new double[2];
        donor.forEachModifier(slot, (attribute, modifier) -> {
            if (modifier.operation() != AttributeModifier.Operation.ADD_VALUE) return;
            // Attributes are compared by identity of the registered value.
            if (attribute.value() == Attributes.ARMOR.value()) {
                totals[0] += modifier.amount();
            } else if (attribute.value() == Attributes.ARMOR_TOUGHNESS.value()) {
                totals[1] += modifier.amount();
            }
        });
        return new WovenArmor(totals[0], totals[1], BuiltInRegistries.ITEM.getKey(donor.getItem()));
    }

    /**
     * A woven piece: a single copy of {@code base} carrying the donor's stats and the {@value
     * #MAX_MANA_BONUS} / {@value #MANA_REGEN_BONUS} mana buffs.
     *
     * <p>Empty when {@code base} is not a Manaweave piece.
     */
    public static ItemStack weave(ItemStack base, ItemStack donor) {
        if (!(base.getItem() instanceof ManaweaveArmorItem armor)) return ItemStack.EMPTY;
        // Stats are read for the base's slot, not the donor's. A donor made for another slot
        // therefore usually reads as 0/0.
        WovenArmor woven = donorStats(donor, armor.getEquipmentSlot());
        // Only one woven piece results whatever the base count, and the base stack itself is not
        // modified.
        ItemStack piece = base.copyWithCount(1);
        piece.set(ModComponents.WOVEN_ARMOR.get(), woven);
        ItemAttributeModifiers buffs = component(armor.getType(), woven, true);
        // With empty buffs no component is set, so the item's default modifiers apply.
        if (!buffs.modifiers().isEmpty()) piece.set(DataComponents.ATTRIBUTE_MODIFIERS, buffs);
        return piece;
    }

    // ===== The coat on it, and the white that takes colour ==============================================

    /**
     * The armor texture worn by a dyed Manaweave piece.
     */
    public static final ResourceLocation DYED_TEXTURE = MoMana.id("textures/armor/manaweave_bw.png");

    // The custom_data key holding the texture override.
    private static final String OVERRIDES_KEY = "armor_model_api";
    private static final String TEXTURE_KEY = "texture";

    /**
     * Keeps {@code stack}'s texture override in step with its dye: a dyed piece without a texture
     * override gets {@link #DYED_TEXTURE}, and an undyed piece loses that override if it is ours.
     */
    public static void syncDyedTexture(ItemStack stack) {
        if (!(stack.getItem() instanceof ManaweaveArmorItem)) return;
        boolean dyed = stack.has(DataComponents.DYED_COLOR);

        // copyTag() gives a working copy. The stack changes only through the CustomData.set call
        // at the end.
        CompoundTag custom = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        CompoundTag overrides = custom.getCompound(OVERRIDES_KEY);
        // Any string texture counts here. A dyed piece that already has some texture override
        // keeps it.
        boolean ours = overrides.contains(TEXTURE_KEY, Tag.TAG_STRING);
        String ourTexture = DYED_TEXTURE.toString();

        if (dyed && !ours) {
            overrides.putString(TEXTURE_KEY, ourTexture);
        } else if (!dyed && ours && ourTexture.equals(overrides.getString(TEXTURE_KEY))) {
            // Take back only ours - any other texture override is left alone.
            overrides.remove(TEXTURE_KEY);
        } else {
            // Nothing changed. Returning skips rewriting custom data, which matters because this
            // runs every inventory tick.
            return;
        }
        // An emptied override compound is removed so an undyed piece drops the key entirely.
        if (overrides.isEmpty()) {
            custom.remove(OVERRIDES_KEY);
        } else {
            custom.put(OVERRIDES_KEY, overrides);
        }
        CustomData.set(DataComponents.CUSTOM_DATA, stack, custom);
    }

    /**
     * An unwoven Manaweave piece dyed {@code rgb}, with the material's armor and no mana buffs.
     */
    public static ItemStack wizardPiece(ArmorItem.Type type, int rgb) {
        ItemStack stack = new ItemStack(ModItems.manaweave(type));
        // The mask keeps only the 24 RGB bits. false hides the colour line in the tooltip.
        stack.set(DataComponents.DYED_COLOR, new DyedItemColor(rgb & 0xFFFFFF, false));
        // This is set explicitly because the item's defaults include the mana buffs, which this
        // piece must not have.
        stack.set(DataComponents.ATTRIBUTE_MODIFIERS, component(type, null, false));
        syncDyedTexture(stack);
        return stack;
    }
}
