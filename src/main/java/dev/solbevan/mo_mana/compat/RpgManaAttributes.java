/*
 * Looks up RPGMana's mana and mana regen attributes in the attribute registry by their id under
 * RPGMana's namespace, returning null when the mod is not loaded or that id is not registered.
 */
package dev.solbevan.mo_mana.compat;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;

import org.jetbrains.annotations.Nullable;

/** RPGMana's mana attributes, or null when RPGMana (or the attribute) is absent. */
public final class RpgManaAttributes {
    private RpgManaAttributes() {
    }

    public static @Nullable Holder<Attribute> mana() {
        return lookup("mana");
    }

    public static @Nullable Holder<Attribute> manaRegen() {
        return lookup("mana_regen");
    }

    private static @Nullable Holder<Attribute> lookup(String path) {
        // Checking for the mod first skips the registry lookup entirely when RPGMana is absent.
        if (!ManaCompat.deferred()) return null;
        return BuiltInRegistries.ATTRIBUTE.getHolder(ResourceLocation.fromNamespaceAndPath(ManaCompat.RPG_MANA, path)).orElse(null);
    }
}
