// Stand-in for Minecraft 1.21.1 net.minecraft.client.OptionInstance (host program, not its code): only the members mo_mana calls.
package net.minecraft.client;

/** One option's current value. */
public final class OptionInstance<T> {
    private T value;

    public OptionInstance(T initialValue) {
        this.value = initialValue;
    }

    public T get() {
        return value;
    }
}
