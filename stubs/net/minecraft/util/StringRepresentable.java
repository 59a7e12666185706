// Stand-in for Minecraft 1.21.1 net.minecraft.util.StringRepresentable (host program, not its code): only the members used.
package net.minecraft.util;

public interface StringRepresentable {
    String getSerializedName();
}
