package dev.solbevan.mo_mana.item;

import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.rune.RuneDefinition;
import dev.solbevan.mo_mana.rune.RuneDefinitionRegistry;

import java.util.Locale;

import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/** The seven schools a staff, a runegraft or a spell-power tattoo belongs to, one per rune family. */
public enum SpellSchool {
    IGNITE,
    EXTRACT,
    DESTABILIZE,
    LIQUEFY,
    CONDENSE,
    MOBILIZE,
    PROJECT;

    /** The lower-case name, which is also the family's rune path. */
    public String path() {
        return name().toLowerCase(Locale.ROOT);
    }

    /** The family's terminal rune, {@code mo_mana:<path>}; null until the runes are registered. */
    public @Nullable RuneDefinition rune() {
        return RuneDefinitionRegistry.get(MoMana.id(path()));
    }

    public Component displayName() {
        return Component.translatable("school.mo_mana." + path());
    }
}
