// Stand-in for Minecraft 1.21.1 net.minecraft.core.RegistryAccess (host program, not its code): only the members used.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;

/** The registries a level or buffer sees, found by registry key. */
public interface RegistryAccess extends HolderLookup.Provider {
    <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key);

    default <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        return this.<E>registry(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key));
    }

    /** Reads the registries from a registry of registries, e.g. BuiltInRegistries.REGISTRY. */
    @SuppressWarnings("unchecked")
    static Frozen fromRegistryOfRegistries(Registry<? extends Registry<?>> registries) {
        return new Frozen() {
            @Override
            public <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key) {
                return Optional.ofNullable((Registry<E>) registries.get(key.location()));
            }
        };
    }

    interface Frozen extends RegistryAccess {}
}
