/*
 * Server-to-client record for a cast circle flash with an optional rune, a tier, a seed and a
 * catastrophe flag. The codec sends a presence boolean before the rune so a null rune costs one
 * byte, then the tier as a varint, the seed and the flag.
 */
package dev.solbevan.mo_mana.network;

import dev.solbevan.mo_mana.MoMana;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/** Cast circle flash; the rune is optional and sent behind a presence flag. */
public record CastCircleFlashS2CPayload(@Nullable ResourceLocation rune, int tier, long seed, boolean catastrophe)
        implements CustomPacketPayload {

    /**
     * Shorthand for an ordinary flash with the catastrophe flag false.
     */
    public CastCircleFlashS2CPayload(@Nullable ResourceLocation rune, int tier, long seed) {
        this(rune, tier, seed, false);
    }

    public static final Type<CastCircleFlashS2CPayload> ID = new Type<>(MoMana.id("cast_circle_flash"));

    public static final StreamCodec<RegistryFriendlyByteBuf, CastCircleFlashS2CPayload> CODEC = StreamCodec.ofMember(
            (value, buf) -> {
                // The decoder reads this flag first and reads a rune only when it is true, so the
                // two sides must keep this order.
                buf.writeBoolean(value.rune() != null);
                if (value.rune() != null) {
                    buf.writeResourceLocation(value.rune());
                }
                buf.writeVarInt(value.tier());
                buf.writeLong(value.seed());
                // The catastrophe flag is written last and so must be read last.
                buf.writeBoolean(value.catastrophe());
            },
            buf -> new CastCircleFlashS2CPayload(buf.readBoolean() ? buf.readResourceLocation() : null,
                    buf.readVarInt(), buf.readLong(), buf.readBoolean()));

    @Override
    public @Nullable ResourceLocation rune() {
        return rune;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
