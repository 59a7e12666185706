/*
 * Signals from client to server that the open composition was dropped; it has no fields, so only
 * its type id travels and the codec writes and reads nothing.
 */
package dev.solbevan.mo_mana.network;

import dev.solbevan.mo_mana.MoMana;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** The client dropped its open composition. */
public record CancelCompositionC2SPayload() implements CustomPacketPayload {
    public static final Type<CancelCompositionC2SPayload> ID = new Type<>(MoMana.id("cancel_composition"));

    /**
     * The empty writer and the reader that builds a fresh record keep the body of this packet zero
     * bytes long.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CancelCompositionC2SPayload> CODEC = StreamCodec.ofMember(
            (value, buf) -> {
            },
            buf -> new CancelCompositionC2SPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
