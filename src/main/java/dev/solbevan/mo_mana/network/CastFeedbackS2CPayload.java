/*
 * Carries one feedback kind from server to client under the cast_feedback id, as a single byte.
 */
package dev.solbevan.mo_mana.network;

import dev.solbevan.mo_mana.MoMana;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** A cast outcome for the HUD: one of the MoManaNetworking.FEEDBACK_* kinds. */
public record CastFeedbackS2CPayload(byte kind) implements CustomPacketPayload {
    public static final Type<CastFeedbackS2CPayload> ID = new Type<>(MoMana.id("cast_feedback"));

    /**
     * The field is already a byte, so writeByte and readByte round-trip it exactly, negative kinds
     * included.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CastFeedbackS2CPayload> CODEC = StreamCodec.ofMember(
            (value, buf) -> buf.writeByte(value.kind()),
            buf -> new CastFeedbackS2CPayload(buf.readByte()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
