/*
 * Tells the server a composition has begun, carrying the client's session id and whether the
 * result goes to the queue, sent as a VarInt followed by a boolean.
 */
package dev.solbevan.mo_mana.network;

import dev.solbevan.mo_mana.MoMana;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** The client opened a composition; {@code queueing} composes a spell for the queue. */
public record BeginCompositionC2SPayload(int sessionId, boolean queueing) implements CustomPacketPayload {
    public static final Type<BeginCompositionC2SPayload> ID = new Type<>(MoMana.id("begin_composition"));

    public static final StreamCodec<RegistryFriendlyByteBuf, BeginCompositionC2SPayload> CODEC = StreamCodec.ofMember(
            (value, buf) -> {
                // The reader takes fields by position, so any new field must be written and read
                // at the same place in the sequence.
                buf.writeVarInt(value.sessionId());
                buf.writeBoolean(value.queueing());
            },
            buf -> new BeginCompositionC2SPayload(buf.readVarInt(), buf.readBoolean()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
