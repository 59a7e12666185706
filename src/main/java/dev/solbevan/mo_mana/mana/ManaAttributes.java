/*
 * Declares the mod's ranged attributes in a deferred register. There are five mana stats plus one
 * spell-power multiplier per school, filled in by the static block. Nothing is created until
 * register() runs. The getters return the registry suppliers as holders, which the tattoo types
 * and mana code read.
 */
package dev.solbevan.mo_mana.mana;

import dev.architectury.registry.registries.DeferredRegister;
import dev.architectury.registry.registries.RegistrySupplier;
import dev.solbevan.mo_mana.MoMana;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;

/** The attributes a {@link ManaData} reads, plus one spell power per school ({@code mo_mana:<school>_power}). */
public final class ManaAttributes {
    private static final DeferredRegister<Attribute> ATTRIBUTES = DeferredRegister.create("mo_mana", Registries.ATTRIBUTE);

    /**
     * Each attribute is clamped to its min and max. Base 100 means a player with no modifiers has
     * 100 max mana.
     */
    private static final RegistrySupplier<Attribute> MAX_MANA = register("max_mana", 100.0, 0.0, 100_000.0);
    /** Mana regained per second. */
    private static final RegistrySupplier<Attribute> MANA_REGEN = register("mana_regen", 2.0, 0.0, 10_000.0);
    /** How far below zero the pool may be spent. */
    private static final RegistrySupplier<Attribute> MAX_MANA_DEBT = register("max_mana_debt", 50.0, 0.0, 100_000.0);
    /**
     * Base 1.0 within 0 to 100. Five Attunement tattoos add 5 × 0.05, giving 1.25.
     */
    private static final RegistrySupplier<Attribute> MANA_EFFICIENCY = register("mana_efficiency", 1.0, 0.0, 100.0);
    /** Share of the catastrophe chance taken away. */
    private static final RegistrySupplier<Attribute> CATASTROPHE_RESISTANCE = register("catastrophe_resistance", 0.0, 0.0, 1.0);

    /**
     * Filled in the same order as SpellSchool's values.
     */
    private static final List<Holder<Attribute>> SPELL_POWER = new ArrayList<>();

    static {
        // One multiplier per spell school, 1 leaving the school's output as it is.
        for (String school : List.of("ignite", "extract", "destabilize", "liquefy", "condense", "mobilize", "project")) {
            // The id must equal SpellSchool.path() + "_power", since StaffPower.attribute looks
            // the attribute up by that id. Five spell-power tattoos at 0.1 each raise the 1.0 base
            // to 1.5.
            SPELL_POWER.add(register(school + "_power", 1.0, 0.0, 1024.0));
        }
    }

    private ManaAttributes() {
    }

    private static RegistrySupplier<Attribute> register(String path, double base, double min, double max) {
        // The translation key is attribute.name.mo_mana.<path>, and RangedAttribute clamps values
        // to min and max.
        return ATTRIBUTES.register(MoMana.id(path), () -> new RangedAttribute("attribute.name.mo_mana." + path, base, min, max));
    }

    public static void register() {
        // Only now are the entries handed to the attribute registry.
        ATTRIBUTES.register();
    }

    public static Holder<Attribute> maxMana() {
        // The supplier itself is returned as the holder.
        return MAX_MANA;
    }

    public static Holder<Attribute> manaRegen() {
        return MANA_REGEN;
    }

    public static Holder<Attribute> maxManaDebt() {
        return MAX_MANA_DEBT;
    }

    public static Holder<Attribute> manaEfficiency() {
        return MANA_EFFICIENCY;
    }

    public static Holder<Attribute> catastropheResistance() {
        return CATASTROPHE_RESISTANCE;
    }

    public static Iterable<Holder<Attribute>> spellPowerAttributes() {
        return SPELL_POWER;
    }
}
