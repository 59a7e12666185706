// Stand-in for Architectury API 13 dev.architectury.registry.level.biome.SpawnProperties (host library, not its code): only the members mo_mana calls.
package dev.architectury.registry.level.biome;

import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.biome.MobSpawnSettings;

public interface SpawnProperties {
    interface Mutable extends SpawnProperties {
        Mutable addSpawn(MobCategory category, MobSpawnSettings.SpawnerData data);
    }
}
