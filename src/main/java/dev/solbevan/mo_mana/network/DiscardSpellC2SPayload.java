/*
 * Asks the server to drop the spell in the sender's drawing hand; with no fields, the packet is
 * only its type id and the codec moves no bytes.
 */
package dev.solbevan.mo_mana.network;

import dev.solbevan.mo_mana.MoMana;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** The client drops the spell in its drawing hand. */
public record DiscardSpellC2SPayload() implements CustomPacketPayload {
    public static final Type<DiscardSpellC2SPayload> ID = new Type<>(MoMana.id("discard_spell"));

    /**
     * The reader returns a new empty record each time, since there is no state to carry.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, DiscardSpellC2SPayload> CODEC = StreamCodec.ofMember(
            (value, buf) -> {
            },
            buf -> new DiscardSpellC2SPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
