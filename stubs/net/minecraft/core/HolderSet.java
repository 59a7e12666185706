// Stand-in for Minecraft 1.21.1 net.minecraft.core.HolderSet (host program, not its code): only the members used.
package net.minecraft.core;

public interface HolderSet<T> extends Iterable<Holder<T>> {
}
