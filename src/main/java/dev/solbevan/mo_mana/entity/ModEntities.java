/*
 * Declares the mod's four entity types in one deferred register under the mod's namespace, each
 * built lazily by a supplier, and attaches attribute sets to the two living types. The static
 * fields only create suppliers; register() must be called during setup so the register is
 * submitted and the attributes for CONJURED and WIZARD are attached.
 */
package dev.solbevan.mo_mana.entity;

import dev.architectury.registry.level.entity.EntityAttributeRegistry;
import dev.architectury.registry.registries.DeferredRegister;
import dev.architectury.registry.registries.RegistrySupplier;
import dev.solbevan.mo_mana.MoMana;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

/** The mod's entity registrations. */
public final class ModEntities {
    /**
     * Must be declared before the entity fields: static initialisers run in source order, and each
     * field's register(path, type) call reads this register.
     */
    private static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create("mo_mana", Registries.ENTITY_TYPE);

    /** A spell fired as a flying projectile. */
    public static final RegistrySupplier<EntityType<SpellProjectileEntity>> SPELL_PROJECTILE =
            register("spell_projectile", () -> EntityType.Builder
                    .<SpellProjectileEntity>of(SpellProjectileEntity::new, MobCategory.MISC)
                    .sized(0.5F, 0.5F)
                    .clientTrackingRange(96)
                    .updateInterval(1)
                    .build("spell_projectile"));

    /** A thrown boulder. */
    public static final RegistrySupplier<EntityType<BoulderEntity>> BOULDER =
            register("boulder", () -> EntityType.Builder
                    .<BoulderEntity>of(BoulderEntity::new, MobCategory.MISC)
                    .sized(0.5F, 0.5F)
                    .clientTrackingRange(64)
                    .updateInterval(1)
                    .build("boulder"));

    /** A solid mass made by conjuring. */
    public static final RegistrySupplier<EntityType<ConjuredEntity>> CONJURED =
            register("conjured", () -> EntityType.Builder
                    .<ConjuredEntity>of(ConjuredEntity::new, MobCategory.MISC)
                    .sized(0.7F, 0.7F)
                    .clientTrackingRange(64)
                    .updateInterval(2)
                    .build("conjured"));

    /** A hostile spellcasting mage. */
    public static final RegistrySupplier<EntityType<WizardEntity>> WIZARD =
            register("wizard", () -> EntityType.Builder
                    .<WizardEntity>of(WizardEntity::new, MobCategory.MONSTER)
                    .sized(0.6F, 1.95F)
                    .eyeHeight(1.62F)
                    .clientTrackingRange(64)
                    .build("wizard"));

    /**
     * Holds only static registrations, so it is never instantiated.
     */
    private ModEntities() {
    }

    /**
     * Keys each entry by the mod's id helper applied to the path; the supplier runs only when the
     * register builds the entry.
     */
    private static <T extends Entity> RegistrySupplier<EntityType<T>> register(
            String path, Supplier<EntityType<T>> type) {
        return ENTITIES.register(MoMana.id(path), type);
    }

    /**
     * Submits the register first, then attaches attribute builders; only the conjured mass and the
     * wizard get attributes here, while the projectile and boulder get none.
     */
    public static void register() {
        ENTITIES.register();
        EntityAttributeRegistry.register(CONJURED, ConjuredEntity::createConjuredAttributes);
        EntityAttributeRegistry.register(WIZARD, WizardEntity::createWizardAttributes);
    }
}
