/*
 * Carries one tattoo type ordinal from client to server under the annul_tattoo id, as a single
 * VarInt; the reader expects exactly that one value.
 */
package dev.solbevan.mo_mana.network;

import dev.solbevan.mo_mana.MoMana;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Remove one tattoo of the given TattooType ordinal with the Annulment item in hand. */
public record AnnulTattooC2SPayload(int typeOrdinal) implements CustomPacketPayload {
    public static final Type<AnnulTattooC2SPayload> ID = new Type<>(MoMana.id("annul_tattoo"));

    /**
     * Writer and reader must stay symmetric, one VarInt each way, or the receiver misreads the
     * packet.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, AnnulTattooC2SPayload> CODEC = StreamCodec.ofMember(
            (value, buf) -> buf.writeVarInt(value.typeOrdinal()),
            buf -> new AnnulTattooC2SPayload(buf.readVarInt()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
