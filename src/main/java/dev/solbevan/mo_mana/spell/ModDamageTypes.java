/*
 * Holds registry keys for the mod's damage types and builds damage sources from them at run time.
 * The keys are only names; the types themselves come from the world's data-driven damage-type
 * registry, which source looks up through the level's registry access each time it is called.
 */
package dev.solbevan.mo_mana.spell;

import dev.solbevan.mo_mana.MoMana;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;

import org.jetbrains.annotations.Nullable;

/**
 * The families' damage types (data/mo_mana/damage_type). Each id equals its manipulation's id, so
 * a damage type names its family.
 */
public final class ModDamageTypes {
    /**
     * Each key only names an entry; nothing here checks that a matching entry is loaded.
     */
    public static final ResourceKey<DamageType> IGNITE = key("ignite");
    public static final ResourceKey<DamageType> EXTRACT = key("extract");
    public static final ResourceKey<DamageType> DESTABILIZE = key("destabilize");
    public static final ResourceKey<DamageType> LIQUEFY = key("liquefy");
    public static final ResourceKey<DamageType> CONDENSE = key("condense");
    public static final ResourceKey<DamageType> MOBILIZE = key("mobilize");
    public static final ResourceKey<DamageType> PROJECT = key("project");

    private ModDamageTypes() {
    }

    public static DamageSource source(ServerLevel world, ResourceKey<DamageType> type, @Nullable Entity attacker) {
        // getHolderOrThrow throws when the key has no registered entry. A null attacker gives a
        // source with no causing entity.
        return new DamageSource(world.registryAccess().registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(type),
                attacker);
    }

    private static ResourceKey<DamageType> key(String path) {
        // Every key shares the damage-type registry and the mod's namespace, so only the path
        // differs.
        return ResourceKey.create(Registries.DAMAGE_TYPE, MoMana.id(path));
    }
}
