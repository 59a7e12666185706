// Stand-in for Minecraft 1.21.1 net.minecraft.network.PacketListener (host program, not its code): the type only.
package net.minecraft.network;

public interface PacketListener {}
