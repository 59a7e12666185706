// Stand-in for DataFixerUpper com.mojang.serialization.MapLike (library no registry serves): a small working replacement.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;
import org.jetbrains.annotations.Nullable;

/** A map read from the data, looked up by key. */
public interface MapLike<T> {
    @Nullable T get(String key);

    static <T> MapLike<T> forEntries(Stream<Pair<T, T>> entries, DynamicOps<T> ops) {
        Map<String, T> byKey = new LinkedHashMap<>();
        entries.forEach(p -> ops.getStringValue(p.getFirst()).result().ifPresent(k -> {
            byKey.put(k, p.getSecond());
        }));
        return new MapLike<>() {
            @Override public T get(String key) { return byKey.get(key); }
        };
    }
}
