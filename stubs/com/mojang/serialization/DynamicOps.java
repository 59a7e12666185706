// Stand-in for DataFixerUpper com.mojang.serialization.DynamicOps (library no registry serves): a small working replacement.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import java.util.stream.Stream;

/** How to build and read one data format (JSON, NBT) for the codecs. */
public interface DynamicOps<T> {
    T empty();

    T createNumeric(Number value);

    T createString(String value);

    DataResult<Number> getNumberValue(T input);

    DataResult<String> getStringValue(T input);

    DataResult<Stream<T>> getStream(T input);

    DataResult<Stream<Pair<T, T>>> getMapValues(T input);

    default T createDouble(double value) { return createNumeric(value); }

    default DataResult<MapLike<T>> getMap(T input) { return getMapValues(input).map(entries -> MapLike.forEntries(entries, this)); }
}
