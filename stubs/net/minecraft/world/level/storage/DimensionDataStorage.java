// Stand-in for Minecraft 1.21.1 net.minecraft.world.level.storage.DimensionDataStorage (host program, not its code): only the members mo_mana calls.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.saveddata.SavedData;

/** A level's saved data by name; the stand-in keeps it in memory only. */
public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        return (T) cache.computeIfAbsent(name, key -> factory.constructor().get());
    }
}
