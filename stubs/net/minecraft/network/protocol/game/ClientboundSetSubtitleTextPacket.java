// Stand-in for Minecraft 1.21.1 net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket (host program, not its code).
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

public record ClientboundSetSubtitleTextPacket(Component text) implements Packet<ClientGamePacketListener> {}
