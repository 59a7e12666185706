// Stand-in for Minecraft 1.21.1 net.minecraft.core.Position (host program, not its code): only the members mo_mana calls.
package net.minecraft.core;

public interface Position {
    double x();
    double y();
    double z();
}
