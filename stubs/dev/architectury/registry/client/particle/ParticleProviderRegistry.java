// Stand-in for Architectury API 13 dev.architectury.registry.client.particle.ParticleProviderRegistry (host library, not its code): only the members mo_mana calls.
package dev.architectury.registry.client.particle;

import dev.architectury.registry.registries.RegistrySupplier;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;

/**
 * Only stores the provider in a private map that nothing here reads. Architectury instead hands
 * the provider to the client's particle engine, so in this stub particles of the type get no
 * provider from this call.
 */
public final class ParticleProviderRegistry {
    private static final Map<RegistrySupplier<?>, ParticleProvider<?>> PROVIDERS = new HashMap<>();

    private ParticleProviderRegistry() {
    }

    public static <T extends ParticleOptions> void register(RegistrySupplier<? extends ParticleType<T>> type,
            ParticleProvider<T> provider) {
        PROVIDERS.put(type, provider);
    }
}
