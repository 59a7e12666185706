// Stand-in for Minecraft 1.21.1 net.minecraft.Util (host program, not its code): only the members mo_mana calls.
package net.minecraft;

import java.util.function.Consumer;

public final class Util {
    private Util() {}

    public static long getMillis() { return System.nanoTime() / 1_000_000L; }

    public static <T> T make(T object, Consumer<? super T> initializer) {
        initializer.accept(object);
        return object;
    }
}
