// Stand-in for Architectury API 13 dev.architectury.registry.registries.RegistrySupplier (host library, not its code): only the members mo_mana calls.
package dev.architectury.registry.registries;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.core.Holder;

/** A deferred registry entry: empty until its {@link DeferredRegister} registers, then the registered value. */
public interface RegistrySupplier<T> extends Supplier<T>, Holder<T> {
    /** Runs the callback with the value once it is registered (at once if it already is). */
    void listen(Consumer<T> callback);

    @Override
    default T value() {
        return get();
    }
}
