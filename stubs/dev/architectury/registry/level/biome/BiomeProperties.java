// Stand-in for Architectury API 13 dev.architectury.registry.level.biome.BiomeProperties (host library, not its code): only the members mo_mana calls.
package dev.architectury.registry.level.biome;

public interface BiomeProperties {
    SpawnProperties getSpawnProperties();

    interface Mutable extends BiomeProperties {
        @Override
        SpawnProperties.Mutable getSpawnProperties();
    }
}
