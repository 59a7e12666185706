package dev.solbevan.mo_mana.item;

import dev.solbevan.mo_mana.MoMana;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.component.ItemAttributeModifiers;

import org.jetbrains.annotations.Nullable;

/** The spell power a held staff grants: its own school's, plus each runegraft's. */
public final class StaffPower {
    private StaffPower() {}

    private static final ResourceLocation STAFF_ID = MoMana.id("staff_power");

    /** Empty when the staff's school has no {@code mo_mana:<school>_power} attribute. */
    public static ItemAttributeModifiers component(SpellSchool school, List<Runegraft> grafts) {
        Holder<Attribute> own = attribute(school);
        if (own == null) return ItemAttributeModifiers.EMPTY;
        ItemAttributeModifiers.Builder builder = ItemAttributeModifiers.builder().add(own,
                new AttributeModifier(STAFF_ID, StaffItem.staffPower(), AttributeModifier.Operation.ADD_VALUE),
                EquipmentSlotGroup.MAINHAND);
        for (Runegraft graft : grafts) {
            Holder<Attribute> power = attribute(graft.school());
            if (power == null) continue;
            // One graft per school, so the id is unique on its attribute.
            builder.add(power, new AttributeModifier(MoMana.id("runegraft." + graft.school().path()),
                    graft.tier().power(), AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND);
        }
        return builder.build();
    }

    /** The school's spell power attribute, {@code mo_mana:<school>_power}, or null if none is registered. */
    public static @Nullable Holder<Attribute> attribute(SpellSchool school) {
        return BuiltInRegistries.ATTRIBUTE.getHolder(MoMana.id(school.path() + "_power")).orElse(null);
    }
}
