/*
 * Carries an entity id and a manaburn duration in ticks from server to client as two var-ints, and
 * the codec writes a negative duration as zero.
 */
package dev.solbevan.mo_mana.network;

import dev.solbevan.mo_mana.MoMana;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record ManaburnS2CPayload(int entityId, int ticks) implements CustomPacketPayload {
    /**
     * Registered as the "manaburn" payload type, the name the client matches incoming data
     * against.
     */
    public static final Type<ManaburnS2CPayload> ID = new Type<>(MoMana.id("manaburn"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ManaburnS2CPayload> CODEC = StreamCodec.ofMember(
            (value, buf) -> {
                buf.writeVarInt(value.entityId());
                // Negative durations go out as zero.
                buf.writeVarInt(Math.max(0, value.ticks()));
            },
            buf -> new ManaburnS2CPayload(buf.readVarInt(), buf.readVarInt())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
