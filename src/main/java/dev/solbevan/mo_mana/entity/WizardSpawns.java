/*
 * Registers natural spawning for the wizard: a ground placement rule that runs the usual monster
 * spawn check, and a monster spawn entry in every biome tagged as overworld.
 */
package dev.solbevan.mo_mana.entity;

import dev.architectury.registry.level.biome.BiomeModifications;
import dev.architectury.registry.level.entity.SpawnPlacementsRegistry;

import net.minecraft.tags.BiomeTags;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.levelgen.Heightmap;

/** Natural wizard spawns: alone, as rarely as witches, on the ground in the dark of the overworld. */
public final class WizardSpawns {
    private WizardSpawns() {
    }

    public static void register() {
        // The MOTION_BLOCKING_NO_LEAVES heightmap puts spawn positions on solid ground, not on
        // tree canopies.
        SpawnPlacementsRegistry.register(ModEntities.WIZARD, SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Monster::checkMonsterSpawnRules);
        // Weight 5, with both minimum and maximum group size 1, so each chosen spawn places
        // exactly one wizard.
        BiomeModifications.addProperties(biome -> biome.hasTag(BiomeTags.IS_OVERWORLD),
                (biome, properties) -> properties.getSpawnProperties().addSpawn(MobCategory.MONSTER,
                        new MobSpawnSettings.SpawnerData(ModEntities.WIZARD.get(), 5, 1, 1)));
    }
}
