/*
 * A server-to-client message pairing an entity id with a glow flag, encoded as a VarInt followed
 * by a boolean.
 */
package dev.solbevan.mo_mana.network;

import dev.solbevan.mo_mana.MoMana;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Whether the player with this entity id shows its tattoo glow. */
public record TattooGlowS2CPayload(int entityId, boolean glowVisible) implements CustomPacketPayload {
    public static final Type<TattooGlowS2CPayload> ID = new Type<>(MoMana.id("tattoo_glow"));

    /**
     * The id goes as a VarInt, so small non-negative ids take fewer bytes; the reader below takes
     * the fields in the same order, id first.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TattooGlowS2CPayload> CODEC = StreamCodec.ofMember(
            (value, buf) -> {
                buf.writeVarInt(value.entityId());
                buf.writeBoolean(value.glowVisible());
            },
            buf -> new TattooGlowS2CPayload(buf.readVarInt(), buf.readBoolean()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
