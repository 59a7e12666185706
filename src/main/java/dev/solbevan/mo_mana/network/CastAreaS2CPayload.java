/*
 * Server-to-client record for a wind-up area preview: shape, radius, start tick and wind-up
 * length. Its codec writes the shape ordinal as a byte, then a float, a long and a varint, and
 * reads them back in the same order.
 */
package dev.solbevan.mo_mana.network;

import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.spell.AreaPreview;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Tells the client to render a wind-up area preview; the wind-up length is in ticks. */
public record CastAreaS2CPayload(AreaPreview.Shape shape, float radius, long startTick, int windUpTicks)
        implements CustomPacketPayload {
    public static final Type<CastAreaS2CPayload> ID = new Type<>(MoMana.id("cast_area"));
    public static final StreamCodec<RegistryFriendlyByteBuf, CastAreaS2CPayload> CODEC = StreamCodec.ofMember(
            (value, buf) -> {
                // Only the ordinal travels, so sender and receiver must share the same Shape
                // order.
                buf.writeByte(value.shape().ordinal());
                buf.writeFloat(value.radius());
                buf.writeLong(value.startTick());
                buf.writeVarInt(value.windUpTicks());
            },
            buf -> {
                AreaPreview.Shape[] shapes = AreaPreview.Shape.values();
                // Out-of-range bytes are clamped rather than rejected: a negative byte maps to the
                // first shape and one past the end maps to the last.
                AreaPreview.Shape shape = shapes[Math.max(0, Math.min(shapes.length - 1, buf.readByte()))];
                // Java evaluates the arguments left to right, so radius, start tick and wind-up
                // are read in the order they were written.
                return new CastAreaS2CPayload(shape, buf.readFloat(), buf.readLong(), buf.readVarInt());
            });

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
