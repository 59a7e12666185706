/*
 * Server-to-client record for a cast release, naming the caster's entity id, a kind, an optional
 * rune, a tier and a catastrophe flag. The kind and tier travel as single bytes, the rune behind a
 * presence boolean, and the decoder reads each field into a local in write order.
 */
package dev.solbevan.mo_mana.network;

import dev.solbevan.mo_mana.MoMana;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/** Cast release; kind and tier travel as single bytes, the rune behind a presence flag. */
public record CastReleaseS2CPayload(int playerId, int kind, @Nullable ResourceLocation rune, int tier,
        boolean catastrophe) implements CustomPacketPayload {

    /**
     * Shorthand for a release without a catastrophe.
     */
    public CastReleaseS2CPayload(int playerId, int kind, @Nullable ResourceLocation rune, int tier) {
        this(playerId, kind, rune, tier, false);
    }

    public static final Type<CastReleaseS2CPayload> ID = new Type<>(MoMana.id("cast_release"));

    public static final StreamCodec<RegistryFriendlyByteBuf, CastReleaseS2CPayload> CODEC = StreamCodec.ofMember(
            (value, buf) -> {
                buf.writeVarInt(value.playerId());
                // writeByte keeps only the low 8 bits and readByte returns a signed value, so a
                // kind comes back unchanged only within -128 to 127.
                buf.writeByte(value.kind());
                buf.writeBoolean(value.rune() != null);
                if (value.rune() != null) {
                    buf.writeResourceLocation(value.rune());
                }
                // The same single-byte range applies to the tier.
                buf.writeByte(value.tier());
                buf.writeBoolean(value.catastrophe());
            },
            buf -> {
                // Reading into locals fixes the read order to match the write order above.
                int playerId = buf.readVarInt();
                int kind = buf.readByte();
                ResourceLocation rune = buf.readBoolean() ? buf.readResourceLocation() : null;
                int tier = buf.readByte();
                return new CastReleaseS2CPayload(playerId, kind, rune, tier, buf.readBoolean());
            });

    @Override
    public @Nullable ResourceLocation rune() {
        return rune;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
