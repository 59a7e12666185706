// Stand-in for Architectury API 13 dev.architectury.registry.level.entity.EntityAttributeRegistry (host library, not its code): only the members mo_mana calls.
package dev.architectury.registry.level.entity;

import java.util.function.Supplier;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;

public final class EntityAttributeRegistry {
    private EntityAttributeRegistry() {
    }

    /** Gives the (already registered) entity type its default attributes, as the loader's creation event does. */
    public static void register(Supplier<? extends EntityType<? extends LivingEntity>> type,
            Supplier<AttributeSupplier.Builder> attribute) {
        DefaultAttributes.put(type.get(), attribute.get().build());
    }
}
