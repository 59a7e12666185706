// Stand-in for Architectury API 13 dev.architectury.registry.client.level.entity.EntityRendererRegistry (host library, not its code): only the members mo_mana calls.
package dev.architectury.registry.client.level.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public final class EntityRendererRegistry {
    private static final Map<Supplier<? extends EntityType<?>>, EntityRendererProvider<?>> PROVIDERS = new HashMap<>();

    private EntityRendererRegistry() {
    }

    public static <T extends Entity> void register(Supplier<? extends EntityType<? extends T>> type,
            EntityRendererProvider<T> provider) {
        PROVIDERS.put(type, provider);
    }

    /** Stand-in only: the provider registered for an entity type, or null. */
    public static EntityRendererProvider<?> get(EntityType<?> type) {
        for (Map.Entry<Supplier<? extends EntityType<?>>, EntityRendererProvider<?>> entry : PROVIDERS.entrySet()) {
            if (entry.getKey().get() == type) return entry.getValue();
        }
        return null;
    }
}
