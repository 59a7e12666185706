package dev.solbevan.mo_mana.item;

import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.mana.ManaAttributes;

import java.util.Locale;
import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

import org.jetbrains.annotations.Nullable;

/**
 * The kinds of tattoo. Each one worn adds {@link #perTattoo()} to one attribute, up to
 * {@link #maximum()} for the type. Every value is one of the four named tattoos or a spell-power one,
 * as {@link ModItems} registers exactly those.
 */
public enum TattooType {
    BORROWED_POWER(ManaAttributes::maxManaDebt, AttributeModifier.Operation.ADD_MULTIPLIED_BASE, 0.25, 1.0, null),
    ATTUNEMENT(ManaAttributes::manaEfficiency, AttributeModifier.Operation.ADD_VALUE, 0.05, 0.25, null),
    INSPIRATION(ManaAttributes::manaRegen, AttributeModifier.Operation.ADD_MULTIPLIED_BASE, 0.2, 1.0, null),
    WARDS(ManaAttributes::catastropheResistance, AttributeModifier.Operation.ADD_VALUE, 0.1, 0.5, null),
    IGNITE_POWER(SpellSchool.IGNITE),
    EXTRACT_POWER(SpellSchool.EXTRACT),
    DESTABILIZE_POWER(SpellSchool.DESTABILIZE),
    LIQUEFY_POWER(SpellSchool.LIQUEFY),
    CONDENSE_POWER(SpellSchool.CONDENSE),
    MOBILIZE_POWER(SpellSchool.MOBILIZE),
    PROJECT_POWER(SpellSchool.PROJECT);

    private final Supplier<Holder<Attribute>> attribute;
    private final AttributeModifier.Operation operation;
    private final double perTattoo;
    private final double maximum;
    private final @Nullable SpellSchool school;

    TattooType(SpellSchool school) {
        this(() -> StaffPower.attribute(school), AttributeModifier.Operation.ADD_VALUE, 0.1, 0.5, school);
    }

    TattooType(Supplier<Holder<Attribute>> attribute, AttributeModifier.Operation operation, double perTattoo,
               double maximum, @Nullable SpellSchool school) {
        this.attribute = attribute;
        this.operation = operation;
        this.perTattoo = perTattoo;
        this.maximum = maximum;
        this.school = school;
    }

    /** Whether it raises a school's spell power. */
    public boolean isSpellPower() {
        return school != null;
    }

    private String path() {
        return name().toLowerCase(Locale.ROOT);
    }

    /** For example "tattoo_of_wards". */
    public String itemId() {
        return "tattoo_of_" + path();
    }

    public Component displayName() {
        return Component.translatable("tattoo.mo_mana." + path());
    }

    /** The attribute it raises; null while that attribute is unavailable. */
    public @Nullable Holder<Attribute> attribute() {
        return attribute.get();
    }

    public AttributeModifier.Operation operation() {
        return operation;
    }

    public ResourceLocation modifierId() {
        return MoMana.id("tattoo." + path());
    }

    public double perTattoo() {
        return perTattoo;
    }

    /** The most the type adds however many are worn. */
    public double maximum() {
        return maximum;
    }

    /** A bonus as the player reads it, e.g. 0.25 → "+25%". */
    public String format(double value) {
        return String.format(Locale.ROOT, "+%.0f%%", value * 100.0);
    }
}
