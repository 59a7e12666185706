// Stand-in for DataFixerUpper com.mojang.serialization.RecordBuilder (library no registry serves): a small working replacement.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Stream;

/** Collects the fields of a map being encoded; the first failed field fails the build. */
public interface RecordBuilder<T> {
    DynamicOps<T> ops();

    RecordBuilder<T> add(String key, DataResult<T> value);

    DataResult<T> build(T prefix);

    default RecordBuilder<T> add(String key, T value) { return add(key, DataResult.success(value)); }

    final class MapBuilder<T> implements RecordBuilder<T> {
        private final DynamicOps<T> ops;
        private final List<Pair<T, T>> entries = new ArrayList<>();
        private Supplier<String> error;

        public MapBuilder(DynamicOps<T> ops) { this.ops = ops; }

        @Override public DynamicOps<T> ops() { return ops; }

        @Override
        public RecordBuilder<T> add(String key, DataResult<T> value) {
            if (value instanceof DataResult.Error<T> e) {
                if (error == null) error = () -> key + ": " + e.message();
            } else {
                entries.add(Pair.of(ops.createString(key), value.getOrThrow()));
            }
            return this;
        }

        @Override
        public DataResult<T> build(T prefix) {
            if (error != null) return DataResult.error(error);
            if (prefix == null || prefix.equals(ops.empty())) return DataResult.success(ops.createMap(entries.stream()));
            return ops.getMapValues(prefix).map(old -> ops.createMap(Stream.concat(old, entries.stream())));
        }
    }
}
