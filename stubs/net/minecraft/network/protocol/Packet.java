// Stand-in for Minecraft 1.21.1 net.minecraft.network.protocol.Packet (host program, not its code): the type only.
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

/** A vanilla packet; the stand-in host only records the packets a player is sent. */
public interface Packet<T extends PacketListener> {}
