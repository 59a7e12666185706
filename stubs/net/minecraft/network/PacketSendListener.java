// Stand-in for Minecraft 1.21.1 net.minecraft.network.PacketSendListener (host program, not its code): the type only.
package net.minecraft.network;

public interface PacketSendListener {}
