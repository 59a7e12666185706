package dev.solbevan.mo_mana.entity;

import dev.solbevan.mo_mana.MoMana;

import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;

/** The mod's entity type tags. */
public final class ModEntityTags {
    /** Entity types an impaling spike never skewers. */
    public static final TagKey<EntityType<?>> CANNOT_BE_IMPALED =
            TagKey.create(Registries.ENTITY_TYPE, MoMana.id("cannot_be_impaled"));

    private ModEntityTags() {
    }
}
