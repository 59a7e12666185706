// Stand-in for Minecraft 1.21.1 net.minecraft.core.HolderLookup (host program, not its code): only the members mo_mana calls.
package net.minecraft.core;

public interface HolderLookup<T> {
    /** Access to the registries; the tree only passes it along. */
    interface Provider {}
}
