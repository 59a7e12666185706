/*
 * A client-to-server message with no fields; the receiver learns everything it needs from the type
 * id alone.
 */
package dev.solbevan.mo_mana.network;

import dev.solbevan.mo_mana.MoMana;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** The Rebirth screen confirmed: wipe every tattoo. */
public record RebirthC2SPayload() implements CustomPacketPayload {
    public static final Type<RebirthC2SPayload> ID = new Type<>(MoMana.id("rebirth"));

    /**
     * Writes zero bytes and reads none, so every decoded payload is an equal, empty record.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RebirthC2SPayload> CODEC = StreamCodec.ofMember(
            (value, buf) -> {
            },
            buf -> new RebirthC2SPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
