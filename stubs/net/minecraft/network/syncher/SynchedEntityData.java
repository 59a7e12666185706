// Stand-in for Minecraft 1.21.1 net.minecraft.network.syncher.SynchedEntityData (host program, not its code): only the members mo_mana calls.
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

/** An entity's synced values by accessor id; a change calls the holder's onSyncedDataUpdated. */
public class SynchedEntityData {
    /** The next free id per class; a subclass goes on from its nearest superclass's count. */
    private static final Map<Class<?>, Integer> ID_COUNTS = new HashMap<>();

    private final SyncedDataHolder entity;
    private final Map<Integer, Object> values;
    private final Map<Integer, Object> defaults;
    private final Map<Integer, EntityDataAccessor<?>> accessors;
    /** The ids set since the last {@link #packDirty}. */
    private final Set<Integer> dirty = new TreeSet<>();

    private SynchedEntityData(SyncedDataHolder entity, Map<Integer, Object> values, Map<Integer, EntityDataAccessor<?>> accessors) {
        this.entity = entity;
        this.values = values;
        this.defaults = new HashMap<>(values);
        this.accessors = accessors;
    }

    public static synchronized <T> EntityDataAccessor<T> defineId(Class<? extends SyncedDataHolder> clazz, EntityDataSerializer<T> serializer) {
        Integer next = ID_COUNTS.get(clazz);
        if (next == null) {
            next = 0;
            for (Class<?> c = clazz.getSuperclass(); c != null; c = c.getSuperclass()) {
                if (ID_COUNTS.containsKey(c)) {
                    next = ID_COUNTS.get(c);
                    break;
                }
            }
        }
        ID_COUNTS.put(clazz, next + 1);
        return serializer.createAccessor(next);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> accessor) {
        if (!values.containsKey(accessor.id())) throw new IllegalStateException("Unknown synced data id " + accessor.id());
        return (T) values.get(accessor.id());
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value) { set(accessor, value, false); }

    public <T> void set(EntityDataAccessor<T> accessor, T value, boolean force) {
        if (force || !Objects.equals(get(accessor), value)) {
            values.put(accessor.id(), value);
            entity.onSyncedDataUpdated(accessor);
            dirty.add(accessor.id());
        }
    }

    /** The values set since the last call, as the entity's tracking sends them each tick; null when none were. */
    public List<DataValue<?>> packDirty() {
        List<DataValue<?>> out = new ArrayList<>();
        for (int id : dirty) out.add(DataValue.create(accessors.get(id), values.get(id)));
        dirty.clear();
        return out.isEmpty() ? null : out;
    }

    /** The values that differ from their defaults, as an entity's spawn packet carries them; null when none do. */
    public List<DataValue<?>> getNonDefaultValues() {
        List<DataValue<?>> out = new ArrayList<>();
        values.forEach((id, value) -> {
            if (!Objects.equals(value, defaults.get(id))) out.add(DataValue.create(accessors.get(id), value));
        });
        return out.isEmpty() ? null : out;
    }

    /** Takes the values a packet brought, as the client's copy of the entity does. */
    public void assignValues(List<DataValue<?>> incoming) {
        for (DataValue<?> value : incoming) {
            values.put(value.id(), value.value());
            entity.onSyncedDataUpdated(accessors.get(value.id()));
        }
    }

    /** One value on the wire. */
    public record DataValue<T>(int id, EntityDataSerializer<T> serializer, T value) {
        @SuppressWarnings("unchecked")
        static <T> DataValue<T> create(EntityDataAccessor<T> accessor, Object value) {
            return new DataValue<>(accessor.id(), accessor.serializer(), (T) value);
        }
    }

    /** Collects each accessor's default before the data is built. */
    public static class Builder {
        private final SyncedDataHolder entity;
        private final Map<Integer, Object> values = new HashMap<>();
        private final Map<Integer, EntityDataAccessor<?>> accessors = new HashMap<>();

        public Builder(SyncedDataHolder entity) { this.entity = entity; }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            if (values.containsKey(accessor.id())) throw new IllegalArgumentException("Duplicate id value for " + accessor.id() + "!");
            values.put(accessor.id(), value);
            accessors.put(accessor.id(), accessor);
            return this;
        }

        public SynchedEntityData build() { return new SynchedEntityData(entity, values, accessors); }
    }
}
