/*
 * Sends a summon order from client to server: a summon id, a command code, a target entity id and
 * whether the order covers all of the sender's summons, sent as three VarInts and a boolean in
 * that order.
 */
package dev.solbevan.mo_mana.network;

import dev.solbevan.mo_mana.MoMana;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** An order for one summon, or for all of the sender's summons, with an optional focus entity id. */
public record OrderSummonC2SPayload(int summonId, int command, int targetId, boolean allSummons)
        implements CustomPacketPayload {
    public static final Type<OrderSummonC2SPayload> ID = new Type<>(MoMana.id("order_summon"));

    public static final StreamCodec<RegistryFriendlyByteBuf, OrderSummonC2SPayload> CODEC = StreamCodec.ofMember(
            (value, buf) -> {
                // The summon id is sent even when allSummons is set, and negative ids still
                // round-trip as VarInts at five bytes each.
                buf.writeVarInt(value.summonId());
                buf.writeVarInt(value.command());
                buf.writeVarInt(value.targetId());
                buf.writeBoolean(value.allSummons());
            },
            buf -> new OrderSummonC2SPayload(buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readBoolean()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
