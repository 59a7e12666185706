package dev.solbevan.mo_mana.spell;

import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.manipulation.ManaManipulation;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;

/** A caster's spell power for one family: its {@code mo_mana:<family>_power} attribute. */
public final class SpellPower {
    private SpellPower() {
    }

    /** The attribute's value; plain power 1 when the caster has no such attribute. */
    public static double scale(LivingEntity caster, ManaManipulation family) {
        Holder<Attribute> attribute = BuiltInRegistries.ATTRIBUTE
                .getHolder(MoMana.id(family.id().getPath() + "_power")).orElse(null);
        AttributeInstance power = attribute == null ? null : caster.getAttribute(attribute);
        return power == null ? 1.0 : power.getValue();
    }
}
