/*
 * Server-to-client record for a catastrophe effect, carrying a float strength and a long seed. The
 * codec writes both fields in order and reads them back in that same order.
 */
package dev.solbevan.mo_mana.network;

import dev.solbevan.mo_mana.MoMana;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Catastrophe effect with its strength and seed. */
public record CatastropheS2CPayload(float strength, long seed) implements CustomPacketPayload {
    public static final Type<CatastropheS2CPayload> ID = new Type<>(MoMana.id("catastrophe"));

    public static final StreamCodec<RegistryFriendlyByteBuf, CatastropheS2CPayload> CODEC = StreamCodec.ofMember(
            (value, buf) -> {
                // The strength is written before the seed, matching the order of the constructor
                // arguments in the decoder.
                buf.writeFloat(value.strength());
                buf.writeLong(value.seed());
            },
            buf -> new CatastropheS2CPayload(buf.readFloat(), buf.readLong()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
