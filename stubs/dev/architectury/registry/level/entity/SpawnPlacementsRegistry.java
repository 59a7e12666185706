// Stand-in for Architectury API 13 dev.architectury.registry.level.entity.SpawnPlacementsRegistry (host library, not its code): only the members mo_mana calls.
package dev.architectury.registry.level.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.SpawnPlacementType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.levelgen.Heightmap;

/** Where and when entity types may spawn naturally; the stand-in world spawns nothing by itself. */
public final class SpawnPlacementsRegistry {
    private static final Map<Supplier<?>, Placement<?>> PLACEMENTS = new HashMap<>();

    private SpawnPlacementsRegistry() {
    }

    public static <T extends Mob> void register(Supplier<? extends EntityType<T>> type, SpawnPlacementType spawnPlacement,
            Heightmap.Types heightmapType, SpawnPlacements.SpawnPredicate<T> spawnPredicate) {
        PLACEMENTS.put(type, new Placement<>(spawnPlacement, heightmapType, spawnPredicate));
    }

    public record Placement<T extends Mob>(SpawnPlacementType type, Heightmap.Types heightmap,
            SpawnPlacements.SpawnPredicate<T> predicate) {
    }
}
