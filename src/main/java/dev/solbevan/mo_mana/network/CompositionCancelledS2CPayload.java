/*
 * Tells the client, under the composition_cancelled id, which composition session the server
 * ended; the session id is the only field and travels as a VarInt.
 */
package dev.solbevan.mo_mana.network;

import dev.solbevan.mo_mana.MoMana;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** The server ended the composition session with this id. */
public record CompositionCancelledS2CPayload(int sessionId) implements CustomPacketPayload {
    public static final Type<CompositionCancelledS2CPayload> ID = new Type<>(MoMana.id("composition_cancelled"));

    /**
     * A VarInt takes one byte for ids 0 to 127 and up to five bytes for larger or negative ones.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CompositionCancelledS2CPayload> CODEC = StreamCodec.ofMember(
            (value, buf) -> buf.writeVarInt(value.sessionId()),
            buf -> new CompositionCancelledS2CPayload(buf.readVarInt()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
