// Stand-in for Architectury API 13 dev.architectury.registry.registries.DeferredRegister (host library, not its code): only the members mo_mana calls.
package dev.architectury.registry.registries;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/**
 * Entries queued by {@link #register(ResourceLocation, Supplier)} go into the matching
 * BuiltInRegistries registry when {@link #register()} runs; entries queued after that go in at once.
 */
public final class DeferredRegister<T> {
    private final ResourceKey<Registry<T>> key;
    private final List<Entry<? extends T>> entries = new ArrayList<>();
    private boolean registered;

    private DeferredRegister(ResourceKey<Registry<T>> key) {
        this.key = key;
    }

    /**
     * The modId is dropped here. Architectury keeps it to prefix ids given as plain strings, but
     * this stub only takes full ResourceLocations.
     */
    public static <T> DeferredRegister<T> create(String modId, ResourceKey<Registry<T>> key) {
        return new DeferredRegister<>(key);
    }

    public <R extends T> RegistrySupplier<R> register(ResourceLocation id, Supplier<? extends R> supplier) {
        Entry<R> entry = new Entry<>(id, supplier);
        entries.add(entry);
        if (registered) entry.register(registry());
        return entry;
    }

    /**
     * Writes every queued entry into the built-in registry at once, in queue order. On NeoForge,
     * Architectury waits for the loader's registry event instead.
     */
    public void register() {
        if (registered) throw new IllegalStateException("Cannot register a deferred register twice");
        registered = true;
        Registry<T> registry = registry();
        for (Entry<? extends T> entry : entries) entry.register(registry);
    }

    @SuppressWarnings("unchecked")
    private Registry<T> registry() {
        Registry<T> registry = (Registry<T>) BuiltInRegistries.REGISTRY.get(key.location());
        if (registry == null) throw new IllegalStateException("No registry " + key.location());
        return registry;
    }

    private static final class Entry<R> implements RegistrySupplier<R> {
        private final ResourceLocation id;
        private final Supplier<? extends R> supplier;
        private final List<Consumer<R>> listeners = new ArrayList<>();
        private Holder.Reference<R> holder;

        Entry(ResourceLocation id, Supplier<? extends R> supplier) {
            this.id = id;
            this.supplier = supplier;
        }

        @SuppressWarnings("unchecked")
        <T> void register(Registry<T> registry) {
            holder = (Holder.Reference<R>) Registry.registerForHolder(registry, id, (T) supplier.get());
            for (Consumer<R> listener : listeners) listener.accept(holder.value());
            listeners.clear();
        }

        @Override
        public R get() {
            if (holder == null) throw new NullPointerException("Registry object not present: " + id);
            return holder.value();
        }

        @Override
        public void listen(Consumer<R> callback) {
            if (holder != null) callback.accept(holder.value());
            else listeners.add(callback);
        }

        @Override
        public Optional<ResourceKey<R>> unwrapKey() {
            return holder == null ? Optional.empty() : holder.unwrapKey();
        }

        @Override
        public boolean is(TagKey<R> tag) {
            return holder != null && holder.is(tag);
        }

        @Override
        public String toString() {
            return "RegistrySupplier{" + id + "}";
        }
    }
}
