// Stand-in for Minecraft 1.21.1 net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket (host program, not its code).
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/** Title timings in ticks. */
public class ClientboundSetTitlesAnimationPacket implements Packet<ClientGamePacketListener> {
    /**
     * The game's packet has getters and a codec for these timings, but this stub has neither.
     */
    private final int fadeIn;
    private final int stay;
    private final int fadeOut;

    public ClientboundSetTitlesAnimationPacket(int fadeIn, int stay, int fadeOut) {
        this.fadeIn = fadeIn;
        this.stay = stay;
        this.fadeOut = fadeOut;
    }

    @Override
    public String toString() { return "ClientboundSetTitlesAnimationPacket[" + fadeIn + ", " + stay + ", " + fadeOut + "]"; }
}
